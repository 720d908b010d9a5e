/*
 * Batches stored analytics events and sends them to a url on a background coroutine scope. Adding
 * an event, resuming and a successful send all lead to report, which runs a pre-step and then
 * calls tryReport, guarded by the reporting flag so that only one round runs at a time. tryReport
 * sends only when the device is online and the store is not empty, and only once the store holds
 * batchSize events or resume's delay has set the ready flag. On success it removes the sent events
 * and starts another round.
 */
package com.appodeal.ads.services.stack_analytics.event_service

import android.content.Context

import com.appodeal.ads.services.stack_analytics.EventRequest
import com.appodeal.ads.services.stack_analytics.StackAnalyticsDataProvider
import com.appodeal.ads.services.stack_analytics.StackAnalyticsService

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class EventWorker(
    private val context: Context,
    private val eventStore: EventStore,
    private val dataProvider: StackAnalyticsDataProvider,
    private val url: String?,
    private val batchSize: Long,
    private val delay: Long,
    private val workerScope: CoroutineScope = CoroutineScope(Dispatchers.Default)
) {

    /**
     * Holds the send in flight, so that resume and pause can cancel it.
     */
    private var job: Job? = null
    /**
     * True while a round or its send is in progress. report sets it, and tryReport or the send's
     * completion clears it.
     */
    private val reporting = AtomicBoolean(false)
    /**
     * Set once resume's delay has elapsed. It lets one round send a batch smaller than batchSize,
     * and that round consumes it.
     */
    private val ready = AtomicBoolean(false)

    fun add(payload: MapEventPayload) {
        StackAnalyticsService.StackAnalyticsLogger.log("add")
        // The event is stored first, so a round started by this call can count it and send a batch
        // that is now full at once.
        report { eventStore.add(payload) }
    }

    fun resume() {
        StackAnalyticsService.StackAnalyticsLogger.log("Event", "resume", null)
        job?.cancel()
        job = null
        report {
            delay(delay)
            StackAnalyticsService.StackAnalyticsLogger.log("Event", "report runnable", "run")
            ready.compareAndSet(false, true)
        }
    }

    fun pause() {
        StackAnalyticsService.StackAnalyticsLogger.log("Event", "pause", null)
        job?.cancel()
        job = null
    }

    fun report(preExecute: suspend () -> Unit) {
        StackAnalyticsService.StackAnalyticsLogger.log("report")
        workerScope.launch {
            preExecute()
            try {
                // If a round is already running, this call skips tryReport. The event added by the
                // pre-step stays stored for a later round.
                if (reporting.compareAndSet(false, true)) {
                    tryReport()
                }
            } catch (t: Throwable) {
                // Clears the flag when tryReport throws, so later rounds are not blocked forever.
                reporting.set(false)
                StackAnalyticsService.StackAnalyticsLogger.log(t)
            }
        }
    }

    private fun tryReport() {
        val log: String
        if (!dataProvider.isOnline()) {
            log = "stopping: worker offline."
        } else {
            val storeSize = eventStore.size()
            if (storeSize <= 0) {
                log = "stopping: store is empty."
            } else if (storeSize < batchSize && !ready.compareAndSet(true, false)) {
                log = "stopping: batch size not reached or time hasn't passed."
            } else {
                val reportUrl = url
                if (!reportUrl.isNullOrEmpty()) {
                    val events = eventStore.take(batchSize)
                    val logText = "default report size: $batchSize, " +
                            "report size: ${events.size}, " +
                            "storeSize: $storeSize"
                    StackAnalyticsService.StackAnalyticsLogger.log("Event", "report", logText)
                    // The send runs as its own coroutine, so tryReport returns at once while the
                    // flag stays set until the send ends.
                    job = workerScope.launch {
                        val result = EventRequest.EventRequestImpl(reportUrl, dataProvider).send(context, events)
                        result.onSuccess {
                            StackAnalyticsService.StackAnalyticsLogger.log("Event", "request", "onSuccess")
                            // Removes only the ids that were sent, then starts another round to
                            // drain what remains.
                            eventStore.remove(events.map { e -> e.eventId })
                            reporting.compareAndSet(true, false)
                            triggerReport()
                        }.onFailure {
                            StackAnalyticsService.StackAnalyticsLogger.log("Event", "request", it.message)
                            // On failure the events stay stored and nothing here retries. The next
                            // add or resume starts a new round.
                            reporting.compareAndSet(true, false)
                        }
                    }.apply {
                        // A send cancelled by resume or pause runs neither callback; its events
                        // stay stored, and the flag is cleared so the next round can run.
                        invokeOnCompletion { if (it != null) reporting.compareAndSet(true, false) }
                    }
                    StackAnalyticsService.StackAnalyticsLogger.log("request")
                    // Returns without clearing the flag, because the send's callbacks now own it.
                    return
                } else {
                    log = "stopping: url is null or empty."
                }
            }
        }
        StackAnalyticsService.StackAnalyticsLogger.log("Event", "report", log)
        // Every path that starts no request clears the flag here. Request paths clear it in their
        // callbacks, or when the request is cancelled.
        reporting.compareAndSet(true, false)
    }

    private fun triggerReport() {
        report { }
    }

}

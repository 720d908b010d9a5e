/*
 * Keeps serialized Sentry events in SharedPreferences as one string joined by ":::" and uploads
 * them two at a time through MDSEventRequest. storeEvent serializes an event and appends it.
 * sendEvents checks the network, a non-empty store and that no upload is running, then posts the
 * first two entries. The list returned on success is removed from the store, and any failure waits
 * two minutes and calls sendEvents again. Every preference write runs on one single-threaded
 * scope, so writes happen in the order they were launched.
 */
package com.appodeal.ads.services.sentry_analytics.mds

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import com.appodeal.ads.modules.common.internal.data.DeviceData
import io.sentry.ISerializer
import io.sentry.SentryEvent
import java.io.ByteArrayOutputStream
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlin.time.Duration.Companion.minutes

internal class MDSEventHandler(
    private val context: Context,
    private val deviceData: DeviceData,
    private val url: String,
    private val logEnabled: Boolean
) {

    /**
     * The lock makes the check of currentJob and the launch one step, so two callers cannot both
     * start an upload.
     */
    @Synchronized
    fun sendEvents() {
        if (!deviceData.isConnected) {
            log("send", "skip: no network connection")
            return
        }
        val store = preferences.getString(KEY, null) ?: ""
        if (store.isEmpty()) {
            log("send", "skip: store is empty")
            return
        }

        currentJob?.let { job ->
            if (!job.isCompleted) {
                log("send", "skip: previous task not finished")
                return
            }
        }

        log("send", "start")

        // The entries read here are a snapshot; events stored while the request runs stay in the
        // store for a later call.
        currentJob = scope.launch {
            val result = MDSEventRequest().send(
                url = url,
                events = readEvents(readAll = false)
            )
            result.getOrNull()?.let {
                removeEvents(it)
            }
            if (result.exceptionOrNull() != null) {
                // retry send
                delay(TaskDelay)
                // Clearing currentJob first is needed because this coroutine is itself currentJob
                // and still running, so the recursive call would otherwise skip.
                currentJob = null
                sendEvents()
            }
        }
    }

    @SuppressLint("ApplySharedPref")
    fun clearStore() {
        scope.launch {
            logMessage("clear store")
            preferences.edit().remove(KEY).commit()
        }
    }

    @SuppressLint("ApplySharedPref")
    fun storeEvent(
        event: SentryEvent,
        serializer: ISerializer
    ) {
        scope.launch {
            logMessage("store event")
            ByteArrayOutputStream().use { stream ->
                stream.bufferedWriter().use { writer -> serializer.serialize(event, writer) }
                val eventJson = String(stream.toByteArray())
                val events = readEvents(readAll = true).apply {
                    // With EVENTS_LIMIT 10 and ten stored entries, all ten are cleared and the
                    // store holds only the new event afterwards.
                    if (size >= EVENTS_LIMIT) {
                        subList(0, EVENTS_LIMIT).clear() // remove oldest 10 events
                    }
                    add(eventJson)
                }
                // commit writes synchronously, which is acceptable because this runs on the
                // handler's own thread.
                preferences.edit()
                    .putString(KEY, events.joinToString(":::"))
                    .commit()
            }
        }
    }

    private fun removeEvents(events: List<String>) {
        scope.launch {
            // An empty result from the request leaves the store untouched.
            if (events.isEmpty()) return@launch
            val store = readEvents(readAll = true)
            // removeAll drops every entry equal to a sent one, duplicates included, and the store
            // is rewritten only if something was removed.
            if (store.removeAll(events)) {
                preferences.edit()
                    .putString(KEY, store.joinToString(":::"))
                    .commit()
            }
        }
    }

    // Without readAll only the first two entries separated by ":::" are returned
    private fun readEvents(readAll: Boolean): ArrayList<String> {
        val store = preferences.getString(KEY, null)
        if (store.isNullOrEmpty()) {
            return arrayListOf()
        }
        val maxSize = if (readAll) 0 else 2
        val pattern = Pattern.compile(":::", Pattern.CASE_INSENSITIVE)

        val matcher = pattern.matcher(store)
        var lastMatchEnd = 0
        val data = ArrayList<String>(maxSize)

        // Stops after maxSize entries unless maxSize is 0. For "a:::b:::c", readAll true gives a,
        // b and then c from the tail step, while readAll false gives a and b.
        while (matcher.find() && (data.size < maxSize || maxSize == 0)) {
            data.add(store.subSequence(lastMatchEnd, matcher.start()).toString())
            lastMatchEnd = matcher.end()
        }
        if (maxSize == 0 && lastMatchEnd > 0) {
            data.add(store.subSequence(lastMatchEnd, store.length).toString())
        }
        // A store with no separator is returned as one whole entry.
        if (store.isNotEmpty() && data.isEmpty()) {
            data.add(store)
        }
        return data
    }

    private fun logMessage(message: String) {
        log(message, null)
    }

    fun log(tag: String, message: String?) {
        if (logEnabled) {
            Log.d("MDSEventHandler", "[$tag] ${message ?: ""}")
        }
    }

    /**
     * All launched work shares this one thread, so store, remove and clear never run at the same
     * time.
     */
    private val dispatcher by lazy { newSingleThreadContext("mds_handler") }
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope and later launches.
     */
    private val job by lazy { SupervisorJob() }
    private val scope by lazy { CoroutineScope(dispatcher + job) }
    private val preferences by lazy {
        context.getSharedPreferences(
            "mds_events",
            Context.MODE_PRIVATE
        )
    }

    private var currentJob: Job? = null

    private companion object {
        private const val KEY = "mds_events"
        private const val EVENTS_LIMIT = 10
        private val TaskDelay = 2.minutes.inWholeMilliseconds
    }
}

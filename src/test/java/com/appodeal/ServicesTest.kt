/*
 * Tests the ad SDK's event, analytics and consent services against a local HTTP server that each
 * test instance starts for itself. The server records every request body in `bodies`, unpacking
 * gzip bodies and marking them "gz". It answers each request with a fixed JSON reply and the
 * current `status`, and can hold that reply until `hold` opens. Each test sets `status` and
 * `hold`, drives a service, then polls `bodies` for what was sent. It uses `waitFor` to poll
 * stored state until that state settles.
 */
package com.appodeal

import com.appodeal.ads.modules.common.internal.data.DeviceData
import com.appodeal.ads.services.sentry_analytics.mds.MDSEventHandler
import com.appodeal.ads.services.stack_analytics.StackAnalyticsDataProvider
import com.appodeal.ads.services.stack_analytics.event_service.EventStore
import com.appodeal.ads.services.stack_analytics.event_service.EventWorker
import com.appodeal.ads.services.stack_analytics.event_service.MapEventPayload
import com.appodeal.consent.internal.ConsentRequest
import com.appodeal.consent.internal.ConsentRequestData
import com.appodeal.consent.internal.FormDialog
import com.appodeal.consent.internal.ShowFormLambda
import com.sun.net.httpserver.HttpServer
import io.sentry.JsonSerializer
import io.sentry.SentryEvent
import io.sentry.SentryOptions
import java.io.StringWriter
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ServicesTest {

    private val context = RuntimeEnvironment.getApplication()
    /** Request bodies the server received; gzip bodies are unpacked and marked "gz". */
    private val bodies = LinkedBlockingQueue<String>()
    /**
     * Read on the server's thread. The handler copies it when a request arrives, so a change made
     * after that does not alter that request's reply.
     */
    @Volatile private var status = 200
    /** When set, the server holds each reply until it opens. */
    @Volatile private var hold: CountDownLatch? = null
    /**
     * Port 0 lets the system pick a free port, which `url` then reads. JUnit makes a new instance
     * for each test, so each test gets its own server and queue.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val code = status
            val raw = exchange.requestBody.readBytes()
            // The body is recorded before the reply is held, so a test can see a request while its
            // reply is still pending.
            bodies.add(if (exchange.requestHeaders.getFirst("Content-Encoding") == "gzip")
                "gz " + GZIPInputStream(raw.inputStream()).readBytes().decodeToString() else raw.decodeToString())
            // Gives up after 5 s and replies anyway. The handler runs on the server's single
            // dispatcher thread, so a held reply also delays every later request.
            hold?.await(5, SECONDS)
            val reply = """{"status":"ok"}""".toByteArray()
            exchange.sendResponseHeaders(code, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}/"

    @After
    fun stop() = server.stop(0)

    /**
     * Polls every 20 ms. After 5 s of wall-clock time it throws IllegalStateException("timed
     * out").
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    @Test
    fun mdsEventsAreSentTwoAtATimeRemovedAfterSuccessAndKeptAfterFailure() {
        val store = context.getSharedPreferences("mds_events", 0)
        val handler = MDSEventHandler(context, object : DeviceData { override val isConnected = true }, url, false)
        val serializer = JsonSerializer(SentryOptions())
        val events = (1..3).map { n -> SentryEvent().apply { setTag("n", "$n") } }
        val stored = events.map { event -> StringWriter().also { serializer.serialize(event, it) }.toString() }
        events.forEach { handler.storeEvent(it, serializer) }
        // The handler keeps the serialized events in one string joined by ":::", under the key
        // "mds_events".
        waitFor { store.getString("mds_events", "") == stored.joinToString(":::") }
        handler.sendEvents()
        // Only events 1 and 2 go out in the first request.
        assertEquals(listOf("1", "2"), tags(bodies.poll(5, SECONDS)))
        // After the 200 reply, only the third serialized event is left.
        waitFor { store.getString("mds_events", "") == stored[2] }
        status = 500
        handler.sendEvents()
        assertEquals(listOf("3"), tags(bodies.poll(5, SECONDS)))
        // There is no change to wait for here, so a fixed pause gives the handler time to act on
        // the 500 before the check that event 3 is still stored.
        Thread.sleep(300)
        assertEquals(stored[2], store.getString("mds_events", ""))
    }

    /** The "n" tag of each event in a request body. */
    private fun tags(body: String?): List<String> {
        // A poll that timed out passes null, and parsing that null fails the test.
        val events = JSONArray(body)
        return (0 until events.length()).map { events.getJSONObject(it).getJSONObject("tags").getString("n") }
    }

    @Test
    fun eventWorkerReportsFullBatchThenSmallerOneAfterResume() {
        val store = EventStore(context)
        // A single-thread view of Default keeps the worker's coroutines from running at the same
        // time.
        val scope = CoroutineScope(Dispatchers.Default.limitedParallelism(1))
        val online = object : StackAnalyticsDataProvider { override fun isOnline() = true }
        val worker = EventWorker(context, store, online, url, 2, 100, scope)
        (1..3).forEach { worker.add(MapEventPayload(mapOf("n" to it))) }
        // A batch of 2 is full after the second add, so it goes out at once, uncompressed, and
        // event 3 stays stored until `resume`.
        assertEquals("""[{"n":1},{"n":2}]""", bodies.poll(5, SECONDS))
        waitFor { store.size() == 1L }
        worker.resume()
        assertEquals("""[{"n":3}]""", bodies.poll(5, SECONDS))
        waitFor { store.size() == 0L }
    }

    @Test
    fun eventWorkerSendsAgainAfterResumeCancelsItsRequest() {
        val store = EventStore(context)
        val online = object : StackAnalyticsDataProvider { override fun isOnline() = true }
        val worker = EventWorker(context, store, online, url, 2, 100, CoroutineScope(Dispatchers.Default.limitedParallelism(1)))
        val gate = CountDownLatch(1)
        // The reply to the first request is held, so `resume` arrives while that request is still
        // in flight.
        hold = gate
        (1..2).forEach { worker.add(MapEventPayload(mapOf("n" to it))) }
        assertEquals("""[{"n":1},{"n":2}]""", bodies.poll(5, SECONDS))
        worker.resume()
        gate.countDown()
        // The same two events go out again, so the cancelled request left them in the store. The
        // server records this request only after the gate opens and the held exchange ends.
        assertEquals("""[{"n":1},{"n":2}]""", bodies.poll(5, SECONDS))
        waitFor { store.size() == 0L }
    }

    @Test
    fun eventWorkerSendsNothingOfflineAndKeepsEventsAfterFailedSend() {
        val store = EventStore(context)
        var online = false
        val provider = object : StackAnalyticsDataProvider { override fun isOnline() = online }
        // With a batch size of 1, each stored event is enough to start a send.
        val worker = EventWorker(context, store, provider, url, 1, 0, CoroutineScope(Dispatchers.Default.limitedParallelism(1)))
        worker.add(MapEventPayload(mapOf("n" to 1)))
        waitFor { store.size() == 1L }
        // While offline the event is stored, but nothing reaches the server within 300 ms.
        assertNull(bodies.poll(300, MILLISECONDS))
        online = true
        status = 500
        worker.add(MapEventPayload(mapOf("n" to 2)))
        // Only event 1 goes out, and it gets a 500 reply.
        assertEquals("""[{"n":1}]""", bodies.poll(5, SECONDS))
        status = 200
        // Rounds started until the failed one has cleared its flag and the store drained again.
        waitFor { worker.report { }; bodies.size == 2 }
        // Event 1 polled earlier is gone from the queue. Both entries are new: event 1 is resent
        // first because the failure kept it, then event 2 follows.
        assertEquals(listOf("""[{"n":1}]""", """[{"n":2}]"""), bodies.toList())
        waitFor { store.size() == 0L }
    }

    @Test
    fun consentRequestReturnsServerJsonAndFailsOnErrorStatus() = runBlocking<Unit> {
        val data = ConsentRequestData(mapOf("app" to "pony"))
        assertEquals("ok", ConsentRequest.execute(data, url).getOrThrow().getString("status"))
        // The consent request is gzip-compressed and carries the data map as JSON. `execute`
        // returns only after the reply, so the body is already queued and a plain poll finds it.
        assertEquals("""gz {"app":"pony"}""", bodies.poll())
        status = 500
        assertTrue(ConsentRequest.execute(data, url).isFailure)
    }

    @Test
    fun showFormLambdaReportsOpening() = runBlocking<Unit> {
        var opened = false
        ShowFormLambda(FormDialog { opened = true }).invoke()
        assertTrue(opened)
    }
}

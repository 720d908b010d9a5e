/*
 * Checks the analytics pipeline end to end against a local HTTP server that records which events
 * arrive in each batch. The first test seeds storage directly and lets the server answer 500 until
 * some event arrives twice. It then switches to 200 and checks that every event is acknowledged
 * exactly once and deleted. The second test counts loadBatch calls during a run that keeps
 * failing, to bound how often storage is polled.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.storage.SqlEventStorage;
import app.storage.StoredEvent;

import com.sun.net.httpserver.HttpServer;

import io.bidmachine.analytics.AnalyticsConfig;
import io.bidmachine.analytics.entity.Event;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * EVENTS counts both sources: four seeded rows plus five tracked events.
     */
    static final int EVENTS = 9, MAX = 3;

    /**
     * This is volatile because the server thread reads it while the test thread sets it to 200.
     */
    volatile int status = 500;
    final List<Integer> batchSizes = new CopyOnWriteArrayList<>();
    // event number -> times received; at 200 -> times acknowledged
    final Map<Integer, Integer> received = new ConcurrentHashMap<>(), acked = new ConcurrentHashMap<>();

    @Test
    public void eventsAreSentInBatchesKeptOnFailureAndRemovedOnSuccess() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The status is read once per exchange, so a switch in the middle of a request cannot
            // split one batch between received and acknowledged counts.
            int code = status;
            JSONArray batch;
            try {
                batch = new JSONArray(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                for (int i = 0; i < batch.length(); i++) {
                    int n = batch.getJSONObject(i).getInt("n");
                    received.merge(n, 1, Integer::sum);
                    if (code == 200) {
                        acked.merge(n, 1, Integer::sum);
                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            batchSizes.add(batch.length());
            // A length of -1 means the response has no body.
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
        });
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        // Rows stored before init are sent by init.
        SqlEventStorage rows = new SqlEventStorage(context);
        rows.open();
        for (int n = 0; n < 4; n++) {
            assertTrue(rows.store(new StoredEvent(context, event(n))));
        }
        // This handle is closed before init, and the rows stay in the database file.
        rows.db.close();
        Analytics.init(context, new AnalyticsConfig(context,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/events", 2, MAX, 50));
        for (int n = 4; n < EVENTS; n++) {
            Analytics.track(event(n));
        }
        // After a 500 the rows stay and are sent again.
        waitFor(() -> received.values().stream().anyMatch(c -> c >= 2));

        status = 200;
        waitFor(() -> acked.size() == EVENTS);
        int requests = batchSizes.size();
        // The pause gives any extra request time to arrive before the count is compared.
        Thread.sleep(300);
        // Once sent, a row is gone: never sent again, not in storage (a new open sees pending rows too).
        assertEquals(requests, batchSizes.size());
        assertTrue(acked.values().stream().allMatch(c -> c == 1));
        rows.open();
        // loadAll skips pending rows, but open resets every row to not pending, so zero here means
        // the rows were deleted.
        assertEquals(0, rows.loadAll().size());
        rows.db.close();
        // The test expects the largest batch to equal MAX.
        assertEquals(MAX, (int) batchSizes.stream().max(Integer::compare).get());
        server.stop(0);
    }

    @Test
    public void oneFlushIsPendingAtATimeHoweverManyEventsAreTracked() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        Context context = RuntimeEnvironment.getApplication();
        AtomicInteger flushes = new AtomicInteger();
        // Each loadBatch call counts as one flush attempt.
        SqlEventStorage storage = new SqlEventStorage(context) {
            @Override
            public List<StoredEvent> loadBatch(int max) {
                flushes.incrementAndGet();
                return super.loadBatch(max);
            }
        };
        storage.open();
        EventDispatcher dispatcher = new EventDispatcher(new AnalyticsConfig(context,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/", 100, 100, 100), storage);
        for (int n = 0; n < 20; n++) {
            dispatcher.track(event(n));
        }
        Thread.sleep(300);
        // The first 300 ms lets tracking settle, and the reset makes only the next second count.
        flushes.set(0);
        Thread.sleep(1000);
        // One flush every 100 ms, not one more chain of them for each event.
        assertTrue(flushes.get() + " flushes", flushes.get() <= 11);
        server.stop(0);
    }

    static Event event(int n) throws Exception {
        return new Event(new JSONObject().put("n", n));
    }

    /**
     * Polls every 10 ms and fails the test after ten seconds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}

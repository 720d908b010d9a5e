package app.analytics;

import app.net.BatchRequest;
import app.net.FailureListener;
import app.net.SuccessListener;
import app.storage.EventStorage;
import app.storage.StoredEvent;
import app.task.TaskRunner;

import io.bidmachine.analytics.AnalyticsConfig;
import io.bidmachine.analytics.entity.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Turns incoming {@link Event}s into persisted {@link StoredEvent} rows and
 * sends them in batched requests to the configured endpoint. Work is posted
 * through {@link TaskRunner}.
 *
 * <p>Behaviour summary.
 * <ul>
 *   <li>Each {@link #track(Event)} call stores one row.</li>
 *   <li>If the row was stored, a batch is loaded from storage and sent when
 *       its size reaches the configured batch size.</li>
 *   <li>Otherwise the event is sent on its own right away.</li>
 *   <li>When no batch is sent, and after every send, a flush is scheduled in
 *       {@link AnalyticsConfig#getIntervalMs()} ms, unless one is already pending.</li>
 * </ul>
 * </p>
 */
public class EventDispatcher {

    public final AnalyticsConfig config;
    public final EventStorage storage;
    public final SendCallback sender;
    public final Runnable flushTask;
    private final AtomicBoolean flushPending = new AtomicBoolean();

    public EventDispatcher(AnalyticsConfig config, EventStorage storage) {
        this.config = config;
        this.storage = storage;
        this.sender = new SendCallback(storage);
        // A flush sends whatever is stored, with no minimum batch size.
        this.flushTask = () -> {
            flushPending.set(false);
            flushNow();
        };

        // Send any events already in storage.
        TaskRunner.post(this::flushStored);
    }


    public void track(Event event) {
        TaskRunner.post(() -> handleEvent(event));
    }


    private void handleEvent(Event event) {
        enqueue(event);
    }

    private void flushNow() {
        flushBatch(0);
    }

    /**
     * Synchronized so storing a row and the batch check that follows do not interleave with
     * another event's.
     */
    public final synchronized void enqueue(Event event) {
        try {
            StoredEvent storedEvent = new StoredEvent(config.getContext(), event);
            if (storeEvent(storedEvent)) {
                flushBatch(config.getEventBatchSize());
            } else {
                // Storage refused the row; send it on its own.
                sendSingle(storedEvent);
            }
        } catch (Throwable t) {
        }
    }

    public final boolean storeEvent(StoredEvent event) {
        return storage.store(event);
    }

    public final void flushStored() {
        try {
            sendBatches(storage.loadAll());
        } catch (Throwable t) {
        }
    }

    public final void flushBatch(int minBatchSize) {
        try {
            // Loads at most the maximum batch size, even when more rows are stored.
            List<StoredEvent> events = storage.loadBatch(config.getEventBatchMaxSize());
            int size = events.size();
            // An empty batch, or one below the minimum, is not sent; its rows stay stored and
            // another check is scheduled.
            if (size <= 0 || size < minBatchSize) {
                scheduleFlush();
            } else {
                sendBatches(events);
            }
        } catch (Throwable t) {
        }
    }

    public final void sendBatches(List<StoredEvent> events) {
        // Split into requests of at most the maximum size, e.g. 250 events with a maximum of 100
        // gives 100, 100 and 50.
        for (List<StoredEvent> batch : TaskRunner.partition(events, config.getEventBatchMaxSize())) {
            // Rows are marked pending before their request goes out; SendCallback later marks them
            // sent or failed.
            storage.markPending(batch);
            new BatchRequest(config.getRequestUrl(), batch)
                    .setFailureListener(sender)
                    .setSuccessListener(sender)
                    .send();
        }
        // Runs after every send, so stored rows keep being checked every interval.
        scheduleFlush();
    }

    public final void sendSingle(StoredEvent event) {
        List<StoredEvent> single = new ArrayList<>();
        single.add(event);
        sendBatches(single);
    }

    public final void scheduleFlush() {
        if (flushPending.compareAndSet(false, true)) {
            TaskRunner.postDelayed(flushTask, config.getIntervalMs());
        }
    }

    /**
     * Reports request outcomes back to storage.
     */
    public static final class SendCallback implements SuccessListener<BatchRequest>,
            FailureListener<BatchRequest> {

        public final EventStorage storage;

        private SendCallback(EventStorage storage) {
            this.storage = storage;
        }

        @Override
        public void onSuccess(BatchRequest request) {
            // Storage updates are posted to the task runner rather than run on the calling thread.
            TaskRunner.post(() -> deliverSuccess(request));
        }

        @Override
        public void onFailure(BatchRequest request) {
            TaskRunner.post(() -> deliverFailure(request));
        }

        private void deliverSuccess(BatchRequest request) {
            try {
                storage.markSent(request.getEvents());
            } catch (Throwable t) {
            }
        }

        private void deliverFailure(BatchRequest request) {
            try {
                storage.markFailed(request.getEvents());
            } catch (Throwable t) {
            }
        }
    }
}

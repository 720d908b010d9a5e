package app.analytics;

import android.content.Context;

import app.storage.SqlEventStorage;

import io.bidmachine.analytics.AnalyticsConfig;
import io.bidmachine.analytics.entity.Event;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static entry point for the analytics subsystem.
 *
 * <p>{@link #init(Context, AnalyticsConfig)} sets up storage and the dispatcher
 * once; later calls return without doing anything. {@link #track(Event)}
 * forwards events to the dispatcher once it exists.</p>
 */
public class Analytics {

    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    public static volatile EventDispatcher dispatcher;

    public static void init(Context context, AnalyticsConfig config) {

        // Only the first caller gets past this, even when calls race; the rest return at once.
        if (!initialized.compareAndSet(false, true)) {
            return;
        }
        SqlEventStorage storage = new SqlEventStorage(context);
        storage.open();
        dispatcher = new EventDispatcher(config, storage);
    }


    /**
     * Events tracked before init has assigned the dispatcher are dropped without error.
     */
    public static void track(Event event) {
        // Read once so the null check and the call use the same reference.
        EventDispatcher currentDispatcher = dispatcher;
        if (currentDispatcher != null) {
            currentDispatcher.track(event);
        }
    }
}

package app.storage;

import android.content.Context;

import io.bidmachine.analytics.entity.Event;

/**
 * One stored row: the event's data as JSON, and the row id that storage gives it.
 */
public class StoredEvent {

    public long id;
    public final String data;

    public StoredEvent(Context context, Event event) {
        this(-1, event.getData().toString());
    }

    StoredEvent(long id, String data) {
        this.id = id;
        this.data = data;
    }
}

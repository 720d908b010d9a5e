/*
 * Keeps event JSON in an SQLite table, where a pending flag hides the rows that are out in a
 * request. open must run first, because it sets db and creates the table. Loads return only rows
 * that are not pending, ordered by id. markPending and markFailed flip the flag, and markSent
 * deletes the rows.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link EventStorage} on SQLite.
 */
public class SqlEventStorage implements EventStorage {

    public final Context context;
    public SQLiteDatabase db;

    public SqlEventStorage(Context context) {
        this.context = context;
    }

    public void open() {
        db = context.openOrCreateDatabase("analytics.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS events (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL,"
                + " pending INTEGER NOT NULL DEFAULT 0)");
        // No request is out when storage opens, so rows left pending by an earlier run are sent again.
        db.execSQL("UPDATE events SET pending = 0");
    }

    @Override
    public boolean store(StoredEvent event) {
        ContentValues values = new ContentValues();
        values.put("data", event.data);
        // insert returns the new row id, or -1 on failure. The id is kept on the event so the
        // later mark calls can find its row.
        event.id = db.insert("events", null, values);
        return event.id != -1;
    }

    @Override
    public List<StoredEvent> loadAll() {
        return load(null);
    }

    @Override
    public List<StoredEvent> loadBatch(int max) {
        // The limit is passed to SQL as text. loadAll passes null, which sets no limit.
        return load(String.valueOf(max));
    }

    private List<StoredEvent> load(String limit) {
        List<StoredEvent> events = new ArrayList<>();
        // AUTOINCREMENT ids only grow, so ordering by id returns rows in insertion order.
        try (Cursor cursor = db.query("events", new String[]{"id", "data"}, "pending = 0", null, null, null, "id",
                limit)) {
            while (cursor.moveToNext()) {
                events.add(new StoredEvent(cursor.getLong(0), cursor.getString(1)));
            }
        }
        return events;
    }

    @Override
    public void markPending(List<StoredEvent> events) {
        setPending(events, 1);
    }

    @Override
    public void markFailed(List<StoredEvent> events) {
        setPending(events, 0);
    }

    private void setPending(List<StoredEvent> events, int pending) {
        ContentValues values = new ContentValues();
        values.put("pending", pending);
        for (StoredEvent event : events) {
            // Each row is updated separately by id. An event that was never stored has id -1,
            // which matches no row.
            db.update("events", values, "id = ?", new String[]{String.valueOf(event.id)});
        }
    }

    @Override
    public void markSent(List<StoredEvent> events) {
        for (StoredEvent event : events) {
            db.delete("events", "id = ?", new String[]{String.valueOf(event.id)});
        }
    }
}

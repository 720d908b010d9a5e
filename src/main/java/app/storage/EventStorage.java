package app.storage;

import java.util.List;

/**
 * Stored event rows. Loads return neither pending rows (a request is out for them) nor sent ones.
 */
public interface EventStorage {

    /** @return false when the row was not stored */
    boolean store(StoredEvent event);

    List<StoredEvent> loadAll();

    List<StoredEvent> loadBatch(int max);

    void markPending(List<StoredEvent> events);

    /** Sent rows are removed. */
    void markSent(List<StoredEvent> events);

    /** Failed rows are loaded, and sent, again. */
    void markFailed(List<StoredEvent> events);
}

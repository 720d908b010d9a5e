// Stand-in for the BidMachine SDK's io.bidmachine.analytics.entity.Event: an event's data as JSON,
// which app.storage.StoredEvent reads.
package io.bidmachine.analytics.entity;

import org.json.JSONObject;

public class Event {

    private final JSONObject data;

    public Event(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }
}

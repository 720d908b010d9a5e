package app.net;

import app.storage.StoredEvent;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts a batch of stored events to a URL as a JSON array of their data. A 2xx answer goes to the
 * success listener; any other answer, or an I/O error, to the failure listener.
 */
public class BatchRequest {

    public final String url;
    public final List<StoredEvent> events;
    public SuccessListener<BatchRequest> successListener;
    public FailureListener<BatchRequest> failureListener;

    public BatchRequest(String url, List<StoredEvent> events) {
        this.url = url;
        this.events = events;
    }

    /** @return this request */
    public BatchRequest setSuccessListener(SuccessListener<BatchRequest> listener) {
        successListener = listener;
        return this;
    }

    /** @return this request */
    public BatchRequest setFailureListener(FailureListener<BatchRequest> listener) {
        failureListener = listener;
        return this;
    }

    public List<StoredEvent> getEvents() {
        return events;
    }

    /** Sends on the calling thread. */
    public void send() {
        List<String> data = new ArrayList<>();
        for (StoredEvent event : events) {
            data.add(event.data);
        }
        byte[] body = ("[" + String.join(",", data) + "]").getBytes(StandardCharsets.UTF_8);
        int code;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            code = connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            failureListener.onFailure(this);
            return;
        }
        if (code / 100 == 2) {
            successListener.onSuccess(this);
        } else {
            failureListener.onFailure(this);
        }
    }
}

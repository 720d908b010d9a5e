// Stand-in for the BidMachine SDK's io.bidmachine.analytics.AnalyticsConfig: only the members
// app.analytics calls, plus a constructor for the caller.
package io.bidmachine.analytics;

import android.content.Context;

public class AnalyticsConfig {

    private final Context context;
    private final String requestUrl;
    private final int eventBatchSize;
    private final int eventBatchMaxSize;
    private final long intervalMs;

    public AnalyticsConfig(Context context, String requestUrl, int eventBatchSize, int eventBatchMaxSize,
                           long intervalMs) {
        this.context = context;
        this.requestUrl = requestUrl;
        this.eventBatchSize = eventBatchSize;
        this.eventBatchMaxSize = eventBatchMaxSize;
        this.intervalMs = intervalMs;
    }

    public Context getContext() {
        return context;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public int getEventBatchSize() {
        return eventBatchSize;
    }

    public int getEventBatchMaxSize() {
        return eventBatchMaxSize;
    }

    public long getIntervalMs() {
        return intervalMs;
    }
}

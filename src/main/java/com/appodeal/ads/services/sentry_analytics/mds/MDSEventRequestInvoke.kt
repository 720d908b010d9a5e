package com.appodeal.ads.services.sentry_analytics.mds

/**
 * Sends the bound event data to the given url and returns the sent data on success.
 */
internal class MDSEventRequestInvoke(private val request: MDSEventRequest, private val url: String, private val data: List<String>) {

    suspend operator fun invoke(): Result<List<String>> {
        // A null success value becomes an empty list, so callers never receive null.
        return request.json.enqueue(
            request.method,
            url,
            request.bodyBuilder(data).toString().toByteArray(),
            { this.data }
        ).map { it ?: emptyList() }
    }
}

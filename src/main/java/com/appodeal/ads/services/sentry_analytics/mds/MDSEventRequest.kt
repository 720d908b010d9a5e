/*
 * Posts stored event strings as a JSON array and returns the HTTP client's result mapped to its
 * value. The whole call is limited to 20 seconds.
 */
package com.appodeal.ads.services.sentry_analytics.mds

import com.appodeal.ads.modules.common.internal.ext.asFailure
import com.appodeal.ads.modules.common.internal.ext.jsonArray
import com.appodeal.ads.modules.libs.network.HttpClient
import com.appodeal.ads.modules.libs.network.HttpError
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import kotlin.time.Duration.Companion.seconds

internal class MDSEventRequest {

    val method = HttpClient.Method.POST
    val json = HttpClient.Json
    /**
     * The same 20000 ms is passed to HttpClient and used as the coroutine time limit.
     */
    private val timeout: Int = 20.seconds.inWholeMilliseconds.toInt()
    /**
     * HttpClient receives this as requestBody and the events as data.
     */
    val bodyBuilder = { data: List<String> ->
        jsonArray {
            // entries that are not valid JSON objects are skipped
            putValues(data.mapNotNull { event ->
                try {
                    JSONObject(event)
                } catch (e: Exception) {
                    null
                }
            })
        }
    }

    suspend fun send(url: String, events: ArrayList<String>): Result<List<String>> {
        // When the limit passes first, withTimeoutOrNull gives null, which becomes a TimeoutError
        // failure.
        return withTimeoutOrNull(timeout.toLong()) {
            HttpClient().send(
                url = url,
                method = method,
                dataType = json,
                timeout = timeout,
                requestBody = bodyBuilder,
                data = events
            ).map { it.value }
        } ?: HttpError.TimeoutError.asFailure()
    }
}

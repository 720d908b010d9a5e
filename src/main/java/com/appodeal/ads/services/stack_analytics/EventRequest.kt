/*
 * Sends events by turning each payload into JSON, wrapping them in one JSON array and posting its
 * UTF-8 bytes through a shared JSON HTTP client. The result carries no value, so it reports only
 * success or failure.
 */
package com.appodeal.ads.services.stack_analytics

import android.content.Context
import com.appodeal.ads.modules.libs.network.HttpClient
import com.appodeal.ads.services.stack_analytics.event_service.RequestEvent
import org.json.JSONArray

internal interface EventRequest {

    suspend fun send(context: Context, events: List<RequestEvent>): Result<Unit>

    class EventRequestImpl(
        private val url: String,
        private val dataProvider: StackAnalyticsDataProvider
    ) : EventRequest {

        /**
         * Posts the events' payloads as one JSON array; success means the server accepted them.
         */
        override suspend fun send(context: Context, events: List<RequestEvent>): Result<Unit> =
            HttpClient.Json.enqueue(
                HttpClient.Method.POST,
                url,
                JSONArray(events.map { it.payload.toJson() }).toString().toByteArray()
            ) { }
    }
}

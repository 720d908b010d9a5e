/*
 * Event data exposed both as a key-value map and as JSON.
 */
package com.appodeal.ads.services.stack_analytics.event_service

import org.json.JSONObject

internal interface EventPayload {
    val payload: Map<String, Any>
    fun toJson(): JSONObject
}

/*
 * Wraps a string-keyed map as an event payload that converts to JSON.
 */
package com.appodeal.ads.services.stack_analytics.event_service

import org.json.JSONObject

internal class MapEventPayload(override val payload: Map<String, Any>): EventPayload {

    override fun toJson(): JSONObject = JSONObject(payload)

}

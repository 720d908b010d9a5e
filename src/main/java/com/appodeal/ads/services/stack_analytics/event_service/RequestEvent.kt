/*
 * Pairs a stored event's id with its payload, so sent events can be removed by id.
 */
package com.appodeal.ads.services.stack_analytics.event_service

internal data class RequestEvent(
    val eventId: Long,
    val payload: EventPayload
)

package com.appodeal.consent.internal

/**
 * The fields a consent request carries, by name.
 */
internal class ConsentRequestData(val fields: Map<String, Any?>)

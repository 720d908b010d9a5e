/*
 * Turns a consent request's named fields into one JSON object.
 */
package com.appodeal.consent.internal

import org.json.JSONObject

internal object RequestDataBinder {

    fun bind(data: ConsentRequestData): JSONObject = JSONObject(data.fields)
}

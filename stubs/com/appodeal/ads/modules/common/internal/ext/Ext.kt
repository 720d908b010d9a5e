// Stands in for the ad SDK's common extension helpers (outside code).
package com.appodeal.ads.modules.common.internal.ext

import org.json.JSONArray

fun <T> Throwable.asFailure(): Result<T> = Result.failure(this)

class JsonArrayBuilder : JSONArray() {

    fun putValues(values: Collection<Any?>) {
        values.forEach { put(it) }
    }
}

fun jsonArray(block: JsonArrayBuilder.() -> Unit): JSONArray = JsonArrayBuilder().apply(block)

/*
 * Converts event payloads to and from bytes with Java object serialization. Neither direction
 * throws: each logs any failure, returns an empty result and closes its stream through
 * closeQuietly.
 */
package com.appodeal.ads.services.stack_analytics.event_service

import android.util.Log

import com.appodeal.ads.services.stack_analytics.StackAnalyticsService

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Returns an empty map when the bytes can't be read or hold an object that isn't a Map. The cast
 * checks only for Map, not the key or value types.
 */
internal fun deserialize(bytes: ByteArray): Map<String, Any> {
    var objectInputStream: ObjectInputStream? = null
    return try {
        objectInputStream = ObjectInputStream(ByteArrayInputStream(bytes))
        objectInputStream.readObject() as? Map<String, Any> ?: mapOf()
    } catch (t: Throwable) {
        StackAnalyticsService.StackAnalyticsLogger.log(t)
        mapOf()
    } finally {
        closeQuietly(objectInputStream)
    }
}

/**
 * On failure this returns an empty array, which deserialize would turn into an empty map.
 */
internal fun EventPayload.serialize(): ByteArray {
    var objectOutputStream: ObjectOutputStream? = null
    val output = ByteArrayOutputStream()
    return try {
        objectOutputStream = ObjectOutputStream(output)
        objectOutputStream.writeObject(payload)
        output.toByteArray()
    } catch (t: Throwable) {
        StackAnalyticsService.StackAnalyticsLogger.log(t)
        ByteArray(0)
    } finally {
        closeQuietly(objectOutputStream)
    }
}

/**
 * Logs close errors at debug level and swallows them, so a failed close never replaces the result
 * already chosen in the try blocks.
 */
internal fun closeQuietly(closeable: Closeable?) {
    try {
        closeable?.close()
    } catch (t: Throwable) {
        Log.d("StackAnalytics", "Exception", t)
    }
}

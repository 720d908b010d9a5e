/*
 * Persists serialized payloads as rows and returns them as RequestEvent objects that carry the row
 * id. This lets a caller take a batch, send it, then remove exactly those ids. take only reads, so
 * rows stay until remove is called.
 */
package com.appodeal.ads.services.stack_analytics.event_service

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils

/**
 * Keeps events in EventStoreHelper's events table, oldest first.
 */
internal class EventStore(context: Context) {

    private val helper = EventStoreHelper(context)

    fun add(payload: EventPayload) {
        helper.writableDatabase.insert("events", null, ContentValues().apply { put("data", payload.serialize()) })
    }

    fun size(): Long = DatabaseUtils.queryNumEntries(helper.readableDatabase, "events")

    fun take(count: Long): List<RequestEvent> =
        helper.readableDatabase.rawQuery("SELECT id, data FROM events ORDER BY id LIMIT ?", arrayOf(count.toString()))
            .use { cursor ->
                generateSequence {
                    // generateSequence stops at the first null, which comes once the cursor has
                    // run out of rows.
                    if (cursor.moveToNext()) RequestEvent(cursor.getLong(0), MapEventPayload(deserialize(cursor.getBlob(1)))) else null
                }.toList()
            }

    fun remove(ids: List<Long>) {
        val database = helper.writableDatabase
        ids.forEach { database.delete("events", "id = ?", arrayOf(it.toString())) }
    }
}

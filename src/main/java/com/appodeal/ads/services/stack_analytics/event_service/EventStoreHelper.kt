/*
 * Opens the stack_analytics SQLite database at schema version 1, with one events table that pairs
 * an integer primary key with a blob of data.
 */
package com.appodeal.ads.services.stack_analytics.event_service

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.appodeal.ads.services.stack_analytics.StackAnalyticsService

internal class EventStoreHelper(context: Context) : SQLiteOpenHelper(context, "stack_analytics.sqlite", null, 1) {

    override fun onCreate(database: SQLiteDatabase) {
        database.execSQL("CREATE TABLE IF NOT EXISTS 'events' (id INTEGER PRIMARY KEY, data BLOB)")
    }

    override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // not implemented yet
        StackAnalyticsService.StackAnalyticsLogger.log("Event", "Store", "Upgrade not implemented, recreate database.")
        // Any version change drops the table, so stored events that were not yet sent are lost
        // before the table is recreated empty.
        database.execSQL("DROP TABLE IF EXISTS 'events'")
        onCreate(database)
    }

}

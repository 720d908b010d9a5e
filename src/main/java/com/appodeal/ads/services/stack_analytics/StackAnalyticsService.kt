/*
 * Groups a debug logger with a fixed tag. It logs plain messages, keyed event lines (a null
 * message prints as empty) and throwables as warnings.
 */
package com.appodeal.ads.services.stack_analytics

import android.util.Log

internal class StackAnalyticsService {

    object StackAnalyticsLogger {

        fun log(message: String) {
            Log.d("StackAnalytics", message)
        }

        fun log(key: String, event: String, message: String?) {
            Log.d("StackAnalytics", "[$key] $event: ${message ?: ""}")
        }

        fun log(t: Throwable) {
            Log.w("StackAnalytics", t)
        }
    }
}

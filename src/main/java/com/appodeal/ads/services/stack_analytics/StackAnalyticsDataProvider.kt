/*
 * Supplies a single check: isOnline reports network availability.
 */
package com.appodeal.ads.services.stack_analytics

internal interface StackAnalyticsDataProvider {
    fun isOnline(): Boolean
}

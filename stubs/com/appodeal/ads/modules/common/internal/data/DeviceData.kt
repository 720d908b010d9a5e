// Stands in for the ad SDK's DeviceData (outside code): the caller tells whether the device is online.
package com.appodeal.ads.modules.common.internal.data

interface DeviceData {
    val isConnected: Boolean
}

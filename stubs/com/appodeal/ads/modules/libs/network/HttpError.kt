// Stands in for the ad SDK's network library HttpError (outside code).
package com.appodeal.ads.modules.libs.network

sealed class HttpError(message: String) : Exception(message) {

    object TimeoutError : HttpError("request timed out")
}

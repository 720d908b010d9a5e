/*
 * Sends the consent request data as a UTF-8 JSON body in a POST through the zipped HTTP client and
 * parses the reply into a JSONObject. The whole exchange is capped at 20 seconds, after which a
 * timeout failure is returned.
 */
package com.appodeal.consent.internal

import com.appodeal.ads.modules.common.internal.ext.asFailure
import com.appodeal.ads.modules.libs.network.HttpClient
import com.appodeal.ads.modules.libs.network.HttpError
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

internal object ConsentRequest {

    private val zip = HttpClient.Zip
    private val method = HttpClient.Method.POST

    suspend fun check(requestData: ConsentRequestData): Result<JSONObject> {
        return execute(requestData, "https://api.example/consent/check")
    }

    internal suspend fun execute(
        requestData: ConsentRequestData,
        url: String
    ): Result<JSONObject> {
        // A null result from withTimeoutOrNull means the request timed out.
        return withTimeoutOrNull(20000L) {
            // The callback decodes the response bytes as UTF-8 JSON, and a null body gives null
            // from the callback.
            zip.enqueue(
                method,
                url,
                RequestDataBinder.bind(requestData).toString().toByteArray(Charsets.UTF_8)
            ) { data ->
                data?.let { JSONObject(String(it, Charsets.UTF_8)) }
            }
        } ?: HttpError.TimeoutError.asFailure()
    }
}

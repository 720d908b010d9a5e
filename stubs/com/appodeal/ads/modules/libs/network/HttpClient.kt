// Stands in for the ad SDK's network library HttpClient (outside code): posts over HttpURLConnection.
package com.appodeal.ads.modules.libs.network

import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HttpClient {

    enum class Method { POST }

    class Response<T>(val value: T)

    /** The body's encoding: Json posts it plainly, Zip gzip-compresses it. */
    sealed class DataType(private val gzip: Boolean) {

        /** Sends the body and returns the parsed reply; an error status is a failure. */
        @Suppress("UNCHECKED_CAST")
        suspend fun <T> enqueue(method: Method, url: String, body: ByteArray, parser: (ByteArray?) -> T?): Result<T> =
            call(method, url, body, 0).mapCatching { parser(it) as T }

        internal suspend fun call(method: Method, url: String, body: ByteArray, timeout: Int): Result<ByteArray> =
            withContext(Dispatchers.IO) {
                val connection = URL(url).openConnection() as HttpURLConnection
                // Closing the connection ends a blocked read once the caller's coroutine is cancelled.
                val watcher = launch { try { awaitCancellation() } finally { connection.disconnect() } }
                runCatching {
                    connection.requestMethod = method.name
                    connection.connectTimeout = timeout
                    connection.readTimeout = timeout
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    if (gzip) connection.setRequestProperty("Content-Encoding", "gzip")
                    connection.outputStream.let { if (gzip) GZIPOutputStream(it) else it }.use { it.write(body) }
                    connection.inputStream.use { it.readBytes() }
                }.also { watcher.cancel() }
            }
    }

    object Json : DataType(false)

    object Zip : DataType(true)

    /** Posts requestBody(data) and, once the server accepts it, returns the sent data. */
    suspend fun <T> send(
        url: String,
        method: Method,
        dataType: DataType,
        timeout: Int,
        requestBody: (T) -> Any,
        data: T
    ): Result<Response<T>> =
        dataType.call(method, url, requestBody(data).toString().toByteArray(), timeout).map { Response(data) }
}

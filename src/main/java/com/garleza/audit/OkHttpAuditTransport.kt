/*
 * Sends a JSON body as an authenticated HTTP POST on the IO dispatcher and turns either the
 * response or a network failure into an AuditHttpResult. The post method builds the body,
 * gzip-compressing it through the companion's helper when needed, adds the bearer token and caller
 * headers, runs the call synchronously, and reads the status, Retry-After and error message.
 */
package com.garleza.audit

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * OkHttp-backed transport for the JVM target.
 *
 * The default client uses 5 s connect, 10 s read and 15 s call timeouts.
 * Override [client] for tests or stricter environments.
 */
class OkHttpAuditTransport(
    private val client: OkHttpClient = defaultClient(),
) : AuditHttpTransport {

    override suspend fun post(
        url: String,
        bearerToken: String,
        headers: Map<String, String>,
        jsonBody: String,
    ): AuditHttpResult = withContext(Dispatchers.IO) {
        // Gzip bodies of 1 KiB or more unless the caller already sets
        // a Content-Encoding header.
        val rawBytes = jsonBody.encodeToByteArray()
        // Header names match case-insensitively, so a caller's "content-encoding" also keeps even
        // a large body uncompressed.
        val callerSetsEncoding = headers.keys.any { it.equals("Content-Encoding", ignoreCase = true) }
        // For example, a 1023-byte body goes raw and a 1024-byte body is compressed.
        val useGzip = !callerSetsEncoding && rawBytes.size >= 1024

        val body = if (useGzip) gzip(rawBytes).toRequestBody(JSON_MEDIA_TYPE) else rawBytes.toRequestBody(JSON_MEDIA_TYPE)
        val request = Request.Builder()
            .url(url)
            .post(body)
            .header("Authorization", "Bearer $bearerToken")
            .apply {
                if (useGzip) header("Content-Encoding", "gzip")
                // header() replaces earlier values, so a non-blank caller "Authorization"
                // overrides the bearer one; entries with a blank key or value are skipped.
                for ((k, v) in headers) if (k.isNotBlank() && v.isNotBlank()) header(k, v)
            }
            .build()

        try {
            // The use block closes the response, freeing its connection.
            client.newCall(request).execute().use { resp ->
                val retryAfter = resp.header("Retry-After")?.trim()?.toLongOrNull()?.takeIf { it > 0 }
                // Retry-After counts only as positive whole seconds, so an HTTP date or "0" yields
                // null; errorMessage is set only for non-2xx codes.
                AuditHttpResult(
                    statusCode = resp.code,
                    retryAfterSeconds = retryAfter,
                    errorMessage = if (resp.isSuccessful) null else resp.message,
                )
            }
        } catch (e: IOException) {
            // Only IOException is turned into a result; other exceptions reach the caller.
            AuditHttpResult.networkError(e.message)
        }
    }

    companion object {
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

        fun defaultClient(): OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .callTimeout(15, TimeUnit.SECONDS)
            .build()

        internal fun gzip(data: ByteArray): ByteArray {
            val out = ByteArrayOutputStream()
            // Closing the stream here writes the gzip trailer before the bytes are read.
            GZIPOutputStream(out).use { it.write(data) }
            return out.toByteArray()
        }
    }
}

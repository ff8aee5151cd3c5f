/*
 * Sends a JSON PUT with a bearer token, blocking the calling thread, and decodes the reply
 * envelope into T with the given serializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.KSerializer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun <T> CoreApiClient.putIoBlock(
    url: String,
    requestJson: String,
    token: String,
    extraHeaders: Map<String, String>,
    path: String,
    serializer: KSerializer<T>
): T {
    val request = Request.Builder()
        .url(url)
        .put(requestJson.toRequestBody("application/json".toMediaType()))
        .header("Authorization", "Bearer $token")
        .header("Content-Type", "application/json")
    applyRequestHeaders(request, extraHeaders)
    val req = request.build()
    return http.newCall(req).execute().use { resp ->
        val body = resp.body?.string().orEmpty()
        if (!resp.isSuccessful) {
            throw apiFailure(path, resp.code, body)
        }
        // Unlike the POST path, a body that fails to decode throws here, and so does an empty
        // body.
        val envelope = json.decodeFromString(ApiResponse.serializer(serializer), body)
        if (!envelope.success) {
            throwIfSessionExpired(path, message = envelope.message)
            throw RuntimeException(envelope.message ?: "Request failed")
        }
        // Success with null data still fails, so callers always receive a non-null T.
        envelope.data ?: throw RuntimeException("Missing response data")
    }
}

/*
 * Sends a JSON POST with a bearer token, blocking the calling thread, and returns nothing on
 * success; HTTP errors and envelopes with success false become exceptions.
 */
package com.garleza.superapp.api

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun CoreApiClient.postNoResponseIoBlock(
    url: String,
    requestJson: String,
    token: String,
    extraHeaders: Map<String, String>,
    path: String
) {
    val request = Request.Builder()
        .url(url)
        .post(requestJson.toRequestBody("application/json".toMediaType()))
        .header("Authorization", "Bearer $token")
        .header("Content-Type", "application/json")
    applyRequestHeaders(request, extraHeaders)
    val req = request.build()
    http.newCall(req).execute().use { resp ->
        val body = resp.body?.string().orEmpty()
        if (!resp.isSuccessful) {
            throw apiFailure(path, resp.code, body)
        }
        // A body that can't be decoded as an envelope counts as success.
        val envelopeResult = runCatching {
            json.decodeFromString(ApiResponse.serializer(FlexibleStringSerializer), body)
        }
        val envelope = envelopeResult.getOrNull()
        // A decoded envelope with success false first gives throwIfSessionExpired a chance to
        // throw, then falls back to a generic error.
        if (envelope != null && !envelope.success) {
            throwIfSessionExpired(path, message = envelope.message)
            throw RuntimeException(envelope.message ?: "Request failed")
        }
    }
}

/*
 * Performs a JSON POST with a bearer token on Dispatchers.IO and unwraps the ApiResponse envelope
 * into its data. Each failure leaves by its own route: a non-2xx status through apiFailure, a
 * blank 2xx body as ApiException, success false as a RuntimeException unless throwIfSessionExpired
 * throws first, and null data as a RuntimeException.
 */
package com.garleza.superapp.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun <T> CoreApiClient.postRequest(
    url: String,
    requestJson: String,
    token: String,
    extraHeaders: Map<String, String>,
    path: String,
    responseSerializer: KSerializer<T>
): T = withContext(Dispatchers.IO) {
    val builder = Request.Builder()
        .url(url)
        .post(requestJson.toRequestBody("application/json".toMediaType()))
        .header("Authorization", "Bearer $token")
        .header("Content-Type", "application/json")
    applyRequestHeaders(builder, extraHeaders)
    val req = builder.build()

    http.newCall(req).execute().use { resp ->
        val body = resp.body?.string() ?: ""
        // The body is read before the status check so that apiFailure also receives the error
        // payload.
        if (!resp.isSuccessful) {
            throw apiFailure(path, resp.code, body)
        }
        // A null body was already turned into an empty string, so a missing body and a
        // whitespace-only success body both end here.
        if (body.isBlank()) throw ApiException(resp.code, emptySuccessResponseMessage(path))

        val wrapper = json.decodeFromString(
            ApiResponse.serializer(responseSerializer),
            body
        )
        if (!wrapper.success) {
            throwIfSessionExpired(path, message = wrapper.message)
            throw RuntimeException(wrapper.message ?: "Request failed")
        }
        wrapper.data ?: throw RuntimeException("Missing response data")
    }
}

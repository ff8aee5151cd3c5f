package com.garleza.superapp.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun CoreApiClient.postEmptyRequest(
    url: String,
    token: String,
    extraHeaders: Map<String, String>,
    path: String,
    responseSerializer: KSerializer<Any?>
): Any? = withContext(Dispatchers.IO) {
    val builder = Request.Builder()
        .url(url)
        .post("{}".toRequestBody("application/json".toMediaType()))
        .header("Authorization", "Bearer $token")
        .header("Content-Type", "application/json")
    builder.applyRequestHeaders(extraHeaders)
    val req = builder.build()

    http.newCall(req).execute().use { resp ->
        val body = resp.body?.string() ?: ""
        if (!resp.isSuccessful) {
            throwIfSessionExpired(path, resp.code, body)
            throw RuntimeException(responseErrorMessage(resp.code, body))
        }
        // There is no blank-body check here, so an empty 2xx body reaches decodeFromString and
        // surfaces as a serialization exception.
        val wrapper = json.decodeFromString(
            ApiResponse.serializer(responseSerializer),
            body
        )
        if (!wrapper.success) {
            throwIfSessionExpired(path, message = wrapper.message)
            throw RuntimeException(wrapper.message ?: "Request failed")
        }
        // Though declared Any?, null data throws, so callers never receive null.
        wrapper.data ?: throw RuntimeException("Missing response data")
    }
}

/*
 * Uploads a MultipartBody with a bearer token and unwraps the ApiResponse envelope, handling
 * errors the same way postRequest does. No Content-Type header is set by hand; OkHttp takes it
 * from the multipart body, which carries the boundary.
 */
package com.garleza.superapp.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import okhttp3.MultipartBody
import okhttp3.Request

internal suspend fun <T> CoreApiClient.postMultipartRequest(
    url: String,
    multipartBody: MultipartBody,
    token: String,
    path: String,
    responseSerializer: KSerializer<T>
): T = withContext(Dispatchers.IO) {
    val builder = Request.Builder()
        .url(url)
        .post(multipartBody)
        .header("Authorization", "Bearer $token")
    // Unlike the JSON variants, this passes no caller headers, only the builder.
    applyRequestHeaders(builder)
    val req = builder.build()

    http.newCall(req).execute().use { resp ->
        val body = resp.body?.string() ?: ""
        // Session expiry is checked before the generic error, as in postRequest.
        if (!resp.isSuccessful) {
            throw apiFailure(path, resp.code, body)
        }
        // A whitespace-only success body is rejected before decoding, since it cannot hold an
        // envelope.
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

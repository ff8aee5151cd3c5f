package com.garleza.superapp.api

import com.garleza.superapp.auth.SessionExpiredException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.Locale

class CoreApiClient(
    private val tokenProvider: suspend () -> String,
    private val json: Json,
) {
    private suspend fun <T> get(
        path: String,
        serializer: KSerializer<T>,
        extraHeaders: Map<String, String> = emptyMap(),
    ): T {
        val url = buildUrl(path)
        return withAuthorizedToken(path) { token ->
            val response = ApiRequest.get(
                url = url,
                bearerToken = token,
                extraHeaders = extraHeaders,
            )
            if (response.statusCode !in 200..299) {
                throw ApiException(
                    statusCode = response.statusCode,
                    message = responseErrorMessage(response.statusCode, response.body),
                )
            }
            json.decodeFromString(serializer, response.body)
        }
    }

    private fun buildWalletTransactionsPath(walletId: String?, limit: Int): String {
        val params = buildList {
            // Blank ids and non-positive limits are left out. For example, walletId "a b" with
            // limit 20 gives "/wallets/transactions?walletId=a+b&limit=20".
            if (!walletId.isNullOrBlank()) add("walletId=${urlEncode(walletId)}")
            if (limit > 0) add("limit=$limit")
        }
        return if (params.isEmpty()) "/wallets/transactions" else "/wallets/transactions?${params.joinToString("&")}"
    }

    /**
     * This uses form encoding, so a space becomes "+" rather than "%20".
     */
    private fun urlEncode(value: String): String = URLEncoder.encode(value, StandardCharsets.UTF_8.name())

    internal fun responseErrorMessage(statusCode: Int, body: String): String {
        val apiMessage = parseApiErrorMessage(body).orEmpty()
        // The raw body is checked along with the parsed message, so these phrases match even when
        // the body is not JSON. The fixed English locale keeps lowercasing the same on every
        // device locale.
        val normalized = "$apiMessage $body".lowercase(Locale.ENGLISH)
        // The agent and balance checks come before the server's own message, so these cases always
        // get the app's wording.
        if (normalized.contains("agent_unavailable") ||
            normalized.contains("agent not found") ||
            normalized.contains("agent is not active") ||
            normalized.contains("agent is not kyc verified")
        ) {
            return "This agent is not currently available for cash withdrawal. Search for an active agent and try again."
        }
        if (normalized.contains("dependency_insufficient_balance") ||
            normalized.contains("insufficient account balance") ||
            normalized.contains("insufficient available balance")
        ) {
            return "The selected wallet does not have enough available balance. Refresh the balance, choose another wallet, or top up and try again."
        }
        // The untrimmed server message is returned, but only after it passes the display filter.
        if (!apiMessage.isNullOrBlank() && isDisplayableApiMessage(apiMessage)) return apiMessage
        return when (statusCode) {
            400 -> "Check the details and try again."
            401, 403 -> "Your session needs to be refreshed. Sign in again and try once more."
            404 -> "We could not find the requested record."
            409 -> "This request conflicts with the latest account state. Refresh and try again."
            503 -> "Service is temporarily unavailable. Please try again shortly."
            else -> when {
                statusCode in 500..599 -> "Service is temporarily unavailable. Please try again shortly."
                else -> "Request failed. Please try again."
            }
        }
    }

    private fun parseApiErrorMessage(body: String): String? {
        if (body.isBlank()) return null
        // A body that is not JSON, or not a JSON object, yields null. A listed key whose value is
        // an object or array also makes the whole lookup null, not just that key.
        return runCatching {
            val element = json.parseToJsonElement(body)
            val obj = element.jsonObject
            // Keys are tried in this order. A blank value or the bare code "bad_request" moves on
            // to the next key.
            listOf("detail", "message", "error_description", "error")
                .asSequence()
                .mapNotNull { key -> obj[key]?.jsonPrimitive?.contentOrNull }
                .firstOrNull { it.isNotBlank() && !it.equals("bad_request", ignoreCase = true) }
        }.getOrNull()
    }

    private fun parseOverdraftConsentRequired(statusCode: Int, body: String): OverdraftConsentRequiredException? {
        // The substring check avoids decoding ordinary 409 bodies. A body that mentions the code
        // but fails to decode, or has a different error field, gives null.
        if (statusCode != 409 || !body.contains("overdraft_consent_required", ignoreCase = true)) return null
        return runCatching { json.decodeFromString(OverdraftConsentErrorView.serializer(), body) }
            .getOrNull()
            ?.takeIf { it.error.equals("overdraft_consent_required", ignoreCase = true) }
            ?.let(::OverdraftConsentRequiredException)
    }

    private fun isDisplayableApiMessage(message: String): Boolean {
        val trimmed = message.trim()
        // Text over 220 characters, text that looks like JSON or HTML, and text that names
        // exceptions or JVM packages are rejected.
        return trimmed.length <= 220 &&
            !trimmed.startsWith("{") &&
            !trimmed.startsWith("<") &&
            !trimmed.contains("Exception") &&
            !trimmed.contains("java.") &&
            !trimmed.contains("kotlin.")
    }

    private suspend fun <T> getOptional(
        path: String,
        serializer: KSerializer<T>,
        extraHeaders: Map<String, String> = emptyMap(),
    ): T? {
        val url = buildUrl(path)
        // Profile lookups get extra handling and debug tracing.
        val debugProfilePath = path.contains("customers/onboarding/me") ||
            path.contains("customers/me") ||
            path.contains("customer-resolution/me") ||
            path.contains("organizations/me/profile")
        return withAuthorizedToken(path) { token ->
            val response = ApiRequest.get(
                url = url,
                bearerToken = token,
                extraHeaders = extraHeaders,
            )
            // A 404 is checked before the 2xx range, so it yields null instead of throwing.
            if (response.statusCode == 404) {
                null
            } else if (response.statusCode !in 200..299) {
                throw ApiException(
                    statusCode = response.statusCode,
                    message = responseErrorMessage(response.statusCode, response.body),
                )
            } else if (debugProfilePath && response.body.trim().startsWith("[")) {
                val list = json.decodeFromString(ListSerializer(serializer), response.body)
                if (BuildConfig.DEBUG_BUILD && list.isEmpty()) {
                    trace("CoreApiClient", "Treating empty response array for $path as no account.")
                }
                list.firstOrNull()
            } else {
                json.decodeFromString(serializer, response.body)
            }
        }
    }

    private suspend fun <T> getFirstAvailable(paths: List<String>, serializer: KSerializer<T>): T? {
        // Paths are tried one at a time, in order. A non-404 error on any path stops the search
        // and propagates. An empty list returns null.
        paths.forEach { path ->
            val value = getOptional(path, serializer)
            if (value != null) return value
        }
        return null
    }

    private suspend fun <P, T> post(
        path: String,
        payload: P,
        payloadSerializer: KSerializer<P>,
        responseSerializer: KSerializer<T>,
        extraHeaders: Map<String, String> = emptyMap(),
    ): T {
        val url = buildUrl(path)
        // The payload is encoded before any request, so a serialization error is thrown without a
        // network call.
        val requestJson = json.encodeToString(payloadSerializer, payload)
        return withAuthorizedToken(path) { token ->
            val response = ApiRequest.postJson(
                url = url,
                bearerToken = token,
                jsonBody = requestJson,
                extraHeaders = extraHeaders,
            )
            if (response.statusCode !in 200..299) {
                throw ApiException(
                    statusCode = response.statusCode,
                    message = responseErrorMessage(response.statusCode, response.body),
                )
            }
            // A 2xx with a blank body is treated as a failure, because there is nothing to decode.
            if (response.body.isBlank()) {
                val message = emptySuccessResponseMessage(path)
                throw ApiException(
                    statusCode = response.statusCode,
                    message = message,
                )
            }
            json.decodeFromString(responseSerializer, response.body)
        }
    }

    private fun emptySuccessResponseMessage(path: String): String =
        if (path.startsWith("/loans")) {
            "Loan service did not return a confirmation. Refresh your loan activity before trying again."
        } else {
            "Service did not return a response. Please refresh and try again."
        }

    private suspend fun <T> postEmpty(
        path: String,
        responseSerializer: KSerializer<T>,
        extraHeaders: Map<String, String> = emptyMap(),
    ): T {
        val url = buildUrl(path)
        return withAuthorizedToken(path) { token ->
            val response = ApiRequest.postEmpty(
                url = url,
                bearerToken = token,
                extraHeaders = extraHeaders,
            )
            if (response.statusCode !in 200..299) {
                throw ApiException(
                    statusCode = response.statusCode,
                    message = responseErrorMessage(response.statusCode, response.body),
                )
            }
            if (response.body.isBlank()) {
                throw ApiException(
                    statusCode = response.statusCode,
                    message = "Service did not return a response. Please refresh and try again.",
                )
            }
            json.decodeFromString(responseSerializer, response.body)
        }
    }

    private suspend fun <T> postMultipart(
        path: String,
        fileFieldName: String,
        fileName: String,
        contentType: String?,
        bytes: ByteArray,
        formFields: Map<String, String> = emptyMap(),
        responseSerializer: KSerializer<T>,
    ): T {
        val url = buildUrl(path)
        // A null or unparsable content type falls back to application/octet-stream.
        val mediaType = (contentType ?: "application/octet-stream").toMediaTypeOrNull() ?: "application/octet-stream".toMediaType()
        val multipartBody = MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            // Form fields are added before the file part, so they come first in the body.
            formFields.forEach { (name, value) ->
                addFormDataPart(name, value)
            }
            addFormDataPart(
                name = fileFieldName,
                filename = fileName,
                body = bytes.toRequestBody(mediaType),
            )
        }.build()
        return withAuthorizedToken(path) { token ->
            val response = ApiRequest.postMultipart(
                url = url,
                bearerToken = token,
                multipartBody = multipartBody,
            )
            if (response.statusCode !in 200..299) {
                throw ApiException(
                    statusCode = response.statusCode,
                    message = responseErrorMessage(response.statusCode, response.body),
                )
            }
            if (response.body.isBlank()) {
                throw ApiException(
                    statusCode = response.statusCode,
                    message = "Service did not return a response. Please refresh and try again.",
                )
            }
            json.decodeFromString(responseSerializer, response.body)
        }
    }

    private suspend fun getPlainText(path: String): String {
        val url = buildUrl(path)
        return withAuthorizedToken(path) { token ->
            val response = ApiRequest.get(
                url = url,
                bearerToken = token,
            )
            if (response.statusCode !in 200..299) {
                throw ApiException(
                    statusCode = response.statusCode,
                    message = responseErrorMessage(response.statusCode, response.body),
                )
            }
            // The body is returned as-is. It may be empty.
            response.body
        }
    }

    private suspend fun <P, T> put(
        path: String,
        payload: P,
        payloadSerializer: KSerializer<P>,
        responseSerializer: KSerializer<T>,
        extraHeaders: Map<String, String> = emptyMap(),
    ): T {
        val url = buildUrl(path)
        val requestJson = json.encodeToString(payloadSerializer, payload)
        return withAuthorizedToken(path) { token ->
            val response = ApiRequest.putJson(
                url = url,
                bearerToken = token,
                jsonBody = requestJson,
                extraHeaders = extraHeaders,
            )
            if (response.statusCode !in 200..299) {
                throw ApiException(
                    statusCode = response.statusCode,
                    message = responseErrorMessage(response.statusCode, response.body),
                )
            }
            // A blank 2xx body is handed straight to the decoder. It gets no ApiException with a
            // message.
            json.decodeFromString(responseSerializer, response.body)
        }
    }

    private suspend fun <P> postNoResponse(
        path: String,
        payload: P,
        payloadSerializer: KSerializer<P>,
        extraHeaders: Map<String, String> = emptyMap(),
    ) {
        val url = buildUrl(path)
        val requestJson = json.encodeToString(payloadSerializer, payload)
        withAuthorizedToken(path) { token ->
            val response = ApiRequest.postJson(
                url = url,
                bearerToken = token,
                jsonBody = requestJson,
                extraHeaders = extraHeaders,
            )
            // Any 2xx body is ignored.
            if (response.statusCode !in 200..299) {
                throw ApiException(
                    statusCode = response.statusCode,
                    message = responseErrorMessage(response.statusCode, response.body),
                )
            }
        }
    }

    private suspend fun delete(path: String) {
        val url = buildUrl(path)
        withAuthorizedToken(path) { token ->
            val response = ApiRequest.delete(url = url, bearerToken = token)
            // Any 2xx body is ignored.
            if (response.statusCode !in 200..299) {
                throw ApiException(
                    statusCode = response.statusCode,
                    message = responseErrorMessage(response.statusCode, response.body),
                )
            }
        }
    }

    private suspend fun loadBearerToken(): String =
        try {
            tokenProvider()
        } catch (exception: SessionExpiredException) {
            // Listeners are told first, and the exception is rethrown, so the caller's request
            // still fails.
            notifySessionExpired(exception)
            throw exception
        }

}

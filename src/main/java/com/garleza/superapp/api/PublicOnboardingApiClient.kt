/*
 * Sends the public onboarding calls as POSTs on its own OkHttp client and turns each answer into a
 * typed value or an ApiException. Every public method builds a body, either JSON from the shared
 * Json instance or the file behind a content Uri. It passes that body to post together with a path
 * and a result serializer. post runs on the IO dispatcher, reads the envelope through ApiResponse,
 * and throws on an HTTP error, a false success or missing data.
 */
package com.garleza.superapp.api

import android.content.ContentResolver
import android.net.Uri
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The core API's public onboarding endpoints, used before anyone is signed in: customer and
 * organization registration and the documents sent with them. No bearer token is sent.
 */
class PublicOnboardingApiClient(
    private val baseUrl: String,
) {
    /**
     * Reads and writes get 45 seconds each, and a whole call is cut off at 60 seconds, whatever
     * the phase timeouts allow.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(45, TimeUnit.SECONDS)
        .writeTimeout(45, TimeUnit.SECONDS)
        .callTimeout(60, TimeUnit.SECONDS)
        .build()
    /**
     * ignoreUnknownKeys lets answers carry fields the views lack. explicitNulls = false leaves
     * null request fields out of the body rather than writing them as null.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    /**
     * Both registration calls send their request as JSON and return the data from the envelope.
     */
    suspend fun registerCustomer(request: CustomerRegistrationRequest): CustomerRegistrationResponse =
        post("/public/onboarding/customers", jsonBody(CustomerRegistrationRequest.serializer(), request), CustomerRegistrationResponse.serializer())

    suspend fun registerOrganization(request: OrganizationRegistrationRequest): OrganizationRegistrationView =
        post("/public/onboarding/organizations", jsonBody(OrganizationRegistrationRequest.serializer(), request), OrganizationRegistrationView.serializer())

    /**
     * registrationId is URL-encoded into the path, so a slash in it cannot add a path segment.
     */
    suspend fun linkOrganizationDocument(
        registrationId: String,
        request: OrganizationRegistrationDocumentLinkRequest,
    ): OrganizationRegistrationDocumentView =
        post(
            "/public/onboarding/organizations/${encode(registrationId)}/documents",
            jsonBody(OrganizationRegistrationDocumentLinkRequest.serializer(), request),
            OrganizationRegistrationDocumentView.serializer(),
        )

    /**
     * Sends the file behind [uri] as the request body and returns the link a registration names
     * it by. A file the resolver gives no type is sent as application/octet-stream.
     */
    suspend fun uploadDocument(
        resolver: ContentResolver,
        uri: Uri,
        fileName: String?,
        documentType: String,
        documentNumber: String? = null,
    ): KycDocumentLink {
        // Only documentType is required. A blank fileName or documentNumber is left out, and
        // documentNumber is trimmed: type "ID", no name and number " 12 " give
        // "documentType=ID&documentNumber=12".
        val query = buildList {
            add("documentType=${encode(documentType)}")
            if (!fileName.isNullOrBlank()) add("filename=${encode(fileName)}")
            if (!documentNumber.isNullOrBlank()) add("documentNumber=${encode(documentNumber.trim())}")
        }.joinToString("&")
        val contentType = resolver.getType(uri) ?: "application/octet-stream"
        return post("/public/onboarding/documents?$query", ContentUriRequestBody(resolver, uri, contentType), KycDocumentLink.serializer())
    }

    private fun <T> jsonBody(serializer: KSerializer<T>, value: T): RequestBody =
        json.encodeToString(serializer, value).toRequestBody("application/json; charset=utf-8".toMediaType())

    private suspend fun <T> post(path: String, body: RequestBody, responseSerializer: KSerializer<T>): T =
        withContext(Dispatchers.IO) {
            // trimEnd stops a base URL ending in "/" from giving a double slash, which means every
            // path must start with "/".
            val request = Request.Builder().url(baseUrl.trimEnd('/') + path).post(body).build()
            // use closes the response even when one of the ApiExceptions below is thrown.
            http.newCall(request).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                // The service's own sentence is shown when it sends one, as "detail" or "message".
                if (!resp.isSuccessful) throw ApiException(resp.code, errorMessage(text), parseApiErrorCode(text))
                // A body that is not JSON, or does not match the result type, throws a
                // serialization exception here rather than an ApiException.
                val wrapper = json.decodeFromString(ApiResponse.serializer(responseSerializer), text)
                // A 2xx answer with success false carries the HTTP code and no error code, so
                // statusCode alone does not tell it apart from other failures.
                if (!wrapper.success) throw ApiException(resp.code, wrapper.message ?: "Request failed")
                wrapper.data ?: throw ApiException(resp.code, "Service did not return a response. Please refresh and try again.")
            }
        }

    /**
     * Malformed JSON, a body that is not an object, and a detail or message that is blank or not a
     * primitive all fall through. For example, {"detail":"","message":"Bad phone"} gives "Bad
     * phone".
     */
    private fun errorMessage(body: String): String =
        runCatching { json.parseToJsonElement(body) as? JsonObject }.getOrNull()?.let { obj ->
            listOf("detail", "message").firstNotNullOfOrNull { key ->
                runCatching { obj[key]?.jsonPrimitive?.contentOrNull }.getOrNull()?.takeIf { it.isNotBlank() }
            }
        } ?: "Check the details and try again."

    /**
     * URLEncoder uses form encoding, so a space becomes "+" rather than "%20".
     */
    private fun encode(value: String): String = URLEncoder.encode(value, StandardCharsets.UTF_8.name())
}

package com.garleza.superapp.miniapps

import com.garleza.shared.miniapps.Emali2ApiPaths
import com.garleza.shared.miniapps.MiniAppManifest
import com.garleza.shared.miniapps.PaymentIntent
import com.garleza.shared.miniapps.PaymentIntentRequest
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Client of the mini-apps service. The base URL has no /v1 and no trailing slash, because the
 * paths in [Emali2ApiPaths.MiniAppsBff] carry both. Every call sends the token from
 * [tokenProvider] as a bearer; a status outside 2xx throws an IOException.
 */
class MiniAppsApiClient(
    private val baseUrl: String,
    private val tokenProvider: suspend () -> String,
) {
    private val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .callTimeout(45, TimeUnit.SECONDS)
        .build()
    // Unknown manifest fields are skipped; an unknown capability or runtime still fails decoding.
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    }

    /** The catalogue of mini apps the signed-in user may open. */
    suspend fun fetchManifests(): List<MiniAppManifest> {
        val body = execute(Request.Builder().url(baseUrl.trimEnd('/') + Emali2ApiPaths.MiniAppsBff.LIST).get())
        return json.decodeFromString(ListSerializer(MiniAppManifest.serializer()), body)
    }

    /** Creates a payment intent for request.miniAppId; the wallet payment itself is not made here. */
    suspend fun createPaymentIntent(request: PaymentIntentRequest): PaymentIntent {
        val path = Emali2ApiPaths.MiniAppsBff.CREATE_PAYMENT_INTENT
            .replace("{miniAppId}", URLEncoder.encode(request.miniAppId, "UTF-8"))
        val payload = json.encodeToString(PaymentIntentRequest.serializer(), request)
        val body = execute(
            Request.Builder().url(baseUrl.trimEnd('/') + path).post(payload.toRequestBody(JSON_MEDIA_TYPE)),
        )
        return json.decodeFromString(PaymentIntent.serializer(), body)
    }

    private suspend fun execute(builder: Request.Builder): String {
        val token = tokenProvider()
        return withContext(Dispatchers.IO) {
            val request = builder
                .header("Authorization", "Bearer $token")
                .header("Accept", "application/json")
                .build()
            http.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    throw IOException("Mini-apps request ${request.url.encodedPath} failed: HTTP ${response.code}")
                }
                text
            }
        }
    }

    private companion object {
        val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}

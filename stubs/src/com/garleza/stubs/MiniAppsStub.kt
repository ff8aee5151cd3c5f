/*
 * Stand-in for the mini-apps API (https://apps.test.platform.example), the server MiniAppsApiClient
 * calls: the catalogue of mini apps from stubs/data/miniapps.json and the payment intents they
 * create. An intent only records the payment; the bridge then makes the wallet payment itself
 * through the core API stand-in (CoreApiStub), which moves the money.
 */
package com.garleza.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.io.File
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull

object MiniAppsStub : HttpHandler {
    private val intentsById = LinkedHashMap<String, JsonObject>()

    /** Payment intents created since the last [reset], oldest first. */
    val intents: List<JsonObject> get() = synchronized(this) { intentsById.values.toList() }

    fun reset() = synchronized(this) { intentsById.clear() }

    private fun seed() = Json.parseToJsonElement(File(StubServers.stubsDir, "data/miniapps.json").readText()).jsonObject

    override fun handle(exchange: HttpExchange) {
        val call = StubCall(exchange)
        val (status, body) = try {
            synchronized(this) { route(call, seed()) }
        } catch (refusal: StubFailure) {
            refusal.status to refusal.body
        }
        call.reply(status, body)
    }

    private fun route(call: StubCall, seed: JsonObject): Pair<Int, JsonElement> {
        val owner = authenticate(call)
        val catalogue = seed["miniApps"]?.jsonArray.orEmpty().map { it.jsonObject }
        val segments = call.path.trim('/').split('/').map { URLDecoder.decode(it, StandardCharsets.UTF_8) }
        return when {
            call.method == "GET" && segments == listOf("v1", "miniapps") -> 200 to JsonArray(catalogue)
            call.method == "POST" && segments.size == 4 && segments.take(2) == listOf("v1", "miniapps") &&
                segments[3] == "payment-intents" -> {
                val app = catalogue.firstOrNull { it.str("miniAppId") == segments[2] }
                    ?: fail(404, "mini_app_not_found", "No mini app ${segments[2]} in the catalogue.")
                201 to createIntent(call, seed, app, owner)
            }
            else -> fail(404, "not_found", "No such endpoint: ${call.method} ${call.path}")
        }
    }

    /** Any unexpired token of the sign-in stand-in that names a user, as the core API reads it. */
    private fun authenticate(call: StubCall): String {
        val claims = StubJwt.claims(call.bearer) ?: fail(401, "invalid_token", "Authentication required.")
        val exp = (claims["exp"] as? JsonPrimitive)?.longOrNull
        if (exp != null && exp <= Instant.now().epochSecond) fail(401, "invalid_token", "Token expired.")
        return claims.str("preferred_username") ?: claims.str("sub") ?: fail(401, "invalid_token", "The token names no user.")
    }

    private fun createIntent(call: StubCall, seed: JsonObject, app: JsonObject, owner: String): JsonObject {
        val appId = app.str("miniAppId")
        if (app["capabilities"]?.jsonArray.orEmpty().none { (it as? JsonPrimitive)?.content == "payments.initiate" }) {
            fail(403, "capability_not_granted", "Mini app $appId may not initiate payments.")
        }
        val body = call.json as? JsonObject ?: fail(400, "bad_request", "Expected a payment intent request.")
        if (body.str("miniAppId") != appId) fail(400, "mini_app_mismatch", "The request names another mini app.")
        val amount = (body["amount"] as? JsonPrimitive)?.takeIf { !it.isString }?.longOrNull
        if (amount == null || amount <= 0) fail(400, "invalid_amount", "The amount must be a whole number greater than zero.")
        val currency = seed.str("currency")
        if (body.str("currency") != currency) fail(400, "unsupported_currency", "Payments are taken in $currency only.")
        val intent = json(
            "intentId" to "pi-" + UUID.randomUUID(), "miniAppId" to appId, "amount" to amount, "currency" to currency,
            "payeeLabel" to body.str("payeeLabel").orEmpty(), "partnerReference" to body.str("partnerReference").orEmpty(),
            "status" to "PENDING", "customer" to owner, "metadata" to body["metadata"],
        )
        intentsById[intent.str("intentId")!!] = intent
        return intent
    }
}

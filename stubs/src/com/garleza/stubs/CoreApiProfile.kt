/*
 * Stand-in for the core API's profile, KYC, preferences, security, device, consent and
 * transaction-authorization endpoints (part of https://api.test.platform.example/api/v1), on
 * per-customer state seeded from stubs/data/core-api-profile.json. CoreApiStub passes it every
 * request its own routes don't answer.
 */
package com.garleza.stubs

import java.io.File
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/** What one customer's profile and security look like now; lists hold mutable JSON rows. */
internal class ProfileRecord(private val seed: JsonObject, seededAt: Instant) {
    private fun rows(name: String) = seed[name]?.jsonArray.orEmpty().map { it.jsonObject.toMutableMap() }.toMutableList()
    val fields = mutableMapOf<String, JsonElement>()
    val kycDocuments = rows("kycDocuments")
    val passkeys = rows("passkeys")
    val connectedDevices = rows("connectedDevices")
    val recordAccessRequests = rows("recordAccessRequests")
    val authorizations = rows("transactionAuthorizations")
    val approvalDevices = mutableListOf<MutableMap<String, JsonElement>>()
    val pushTokens = mutableSetOf<String>()
    var twoFactor = seed["twoFactorEnabled"]?.let { (it as JsonPrimitive).booleanOrNull } ?: false
    var locale = seed.str("preferredLocale") ?: "en"
    var webLoginMode = seed.str("customerPortalWebLoginMode") ?: "PASSWORD"
    val requiredActions = mutableListOf<String>()
    var totpConfigured = seed["totpConfigured"]?.let { (it as JsonPrimitive).booleanOrNull } ?: false
    var pinUpdatedAt: Instant? = null
    var pinResetIssuedAt: Instant? = null

    /** Portal sign-in requests waiting for this phone: id to (expiry, decided status). */
    val webLogins = seed["webLoginRequests"]?.jsonArray.orEmpty().associate {
        val row = it.jsonObject
        row.str("id").orEmpty() to WebLogin(row, seededAt.plusSeconds(row.str("ttlSeconds")?.toLong() ?: 300))
    }

    class WebLogin(val seed: JsonObject, val expiresAt: Instant) {
        var status = "PENDING"
        var decidedAt: Instant? = null
    }
}

internal object CoreApiProfile {
    private val seeds by lazy {
        Json.parseToJsonElement(File(StubServers.stubsDir, "data/core-api-profile.json").readText()).jsonObject
    }

    fun record(customerId: String) = ProfileRecord(seeds[customerId] as? JsonObject ?: JsonObject(emptyMap()), Instant.now())

    /** The answer to a profile-area request, or null when the path is none of these. */
    fun route(call: StubCall, s: CoreApiState, c: Customer, path: String, segments: List<String>, body: JsonObject): JsonElement? {
        val p = c.profile
        val method = call.method
        val now = s.now()
        fun row(list: List<MutableMap<String, JsonElement>>, id: String) =
            list.firstOrNull { JsonObject(it).str("id") == id } ?: fail(404, "not_found", "No such record: $id")
        return when {
            method == "PUT" && path == "/customers/onboarding/me" -> {
                listOf("fullName", "firstName", "lastName", "phoneNumber", "email", "nationalId", "dateOfBirth", "address")
                    .forEach { name -> body.str(name)?.let { p.fields[name] = JsonPrimitive(it) } }
                profile(c)
            }
            method == "POST" && path == "/customers/onboarding/me/profile-image" -> {
                val file = multipart(call)["file"] ?: fail(400, "bad_request", "A file part is required.")
                if (file.contentType?.startsWith("image/") != true) fail(400, "bad_request", "The profile image must be an image.")
                p.fields["profileImageUrl"] = JsonPrimitive("profile-images/${c.id}/${file.fileName}")
                profile(c)
            }
            path == "/customers/onboarding/me/preferences" -> {
                if (method == "PUT") {
                    listOf("emailNotificationsEnabled", "smsNotificationsEnabled", "inAppNotificationsEnabled")
                        .forEach { name -> body[name]?.takeIf { it is JsonPrimitive && it.booleanOrNull != null }?.let { p.fields[name] = it } }
                    (body["twoFactorEnabled"] as? JsonPrimitive)?.booleanOrNull?.let { p.twoFactor = it }
                    body.str("preferredLocale")?.let { p.locale = it }
                }
                val view = profile(c)
                json(
                    *listOf("emailNotificationsEnabled", "smsNotificationsEnabled", "inAppNotificationsEnabled").map { it to view[it] }.toTypedArray(),
                    "twoFactorEnabled" to p.twoFactor, "preferredLocale" to p.locale,
                )
            }
            method == "GET" && path == "/kyc/profile/me" -> json(
                "id" to "kyc-${c.id}", "status" to c.seed.str("kycStatus"), "tier" to (c.seed.str("kycTier") ?: "TIER_1"),
                "nationalId" to profile(c).str("nationalId"),
            )
            path == "/kyc/documents/me" -> {
                if (method == "POST") {
                    val parts = multipart(call)
                    val file = parts["file"] ?: fail(400, "bad_request", "A file part is required.")
                    val type = parts["documentType"]?.text?.trim()?.takeIf { it.isNotEmpty() } ?: fail(400, "bad_request", "documentType is required.")
                    val document = json(
                        "id" to UUID.randomUUID().toString(), "kycProfileId" to "kyc-${c.id}", "documentType" to type,
                        "filename" to file.fileName, "contentType" to file.contentType, "fileSize" to file.text.length,
                        "status" to "PENDING", "documentNumber" to parts["documentNumber"]?.text, "createdAt" to now.toString(),
                    )
                    p.kycDocuments.add(document.toMutableMap())
                    return document
                }
                JsonArray(p.kycDocuments.map(::JsonObject))
            }
            method == "POST" && path == "/profile/security/totp/require" -> {
                if ("CONFIGURE_TOTP" !in p.requiredActions) p.requiredActions.add("CONFIGURE_TOTP")
                security(c, now)
            }
            method == "POST" && path == "/profile/security/totp/disable" -> {
                p.totpConfigured = false
                p.requiredActions.remove("CONFIGURE_TOTP")
                security(c, now)
            }
            method == "POST" && path == "/profile/security/transaction-pin/enroll" -> {
                if (c.pin != null) fail(409, "transaction_pin_exists", "A transaction PIN is already set; change it instead.")
                c.pin = newPin(body.str("pin"), body.str("confirmPin"))
                p.pinUpdatedAt = now
                security(c, now)
            }
            method == "POST" && path == "/profile/security/transaction-pin/reset-request" -> {
                if (body.str("reason") == null) fail(400, "bad_request", "Tell us why the PIN must be reset.")
                p.pinResetIssuedAt = now
                security(c, now)
            }
            method == "POST" && path == "/profile/security/transaction-pin/reset/complete" -> {
                if (c.pin == null || body.str("oldPin") != c.pin) fail(400, "invalid_pin", "The current PIN is incorrect.")
                c.pin = newPin(body.str("pin"), body.str("confirmPin"))
                p.pinUpdatedAt = now
                p.pinResetIssuedAt = null
                security(c, now)
            }
            method == "POST" && path == "/profile/security/customer-portal-web-login-mode" -> {
                val mode = body.str("mode")?.uppercase()
                if (mode !in setOf("PASSWORD", "MOBILE_ONLY")) fail(400, "bad_request", "Unknown web login mode: $mode")
                p.webLoginMode = mode!!
                security(c, now)
            }
            path.startsWith("/profile/security/mobile-web-login/requests/") -> {
                val login = p.webLogins[segments[4]] ?: fail(404, "not_found", "No such web login request.")
                if (login.status == "PENDING" && !now.isBefore(login.expiresAt)) login.status = "EXPIRED"
                val decision = segments.getOrNull(5)
                if (method == "POST" && decision in setOf("approve", "deny")) {
                    if (login.status == "EXPIRED") fail(410, "expired", "This web login request has expired.")
                    if (login.status != "PENDING") fail(409, "already_decided", "This web login request was already ${login.status.lowercase()}.")
                    if (decision == "approve" && p.webLoginMode != "MOBILE_ONLY") fail(403, "not_eligible", "Web login approval by phone is off.")
                    login.status = if (decision == "approve") "APPROVED" else "DENIED"
                    login.decidedAt = now
                }
                JsonObject(
                    login.seed + json(
                        "status" to login.status, "expiresAt" to login.expiresAt.toString(),
                        (if (login.status == "DENIED") "deniedAt" else "approvedAt") to login.decidedAt?.toString(),
                    ),
                )
            }
            method == "GET" && path == "/profile/security/devices" -> JsonArray(p.connectedDevices.map(::JsonObject))
            method == "DELETE" && path.startsWith("/profile/security/devices/") ->
                JsonObject(emptyMap()).also { p.connectedDevices.remove(row(p.connectedDevices, segments[3])) }
            method == "DELETE" && path.startsWith("/profile/security/passkeys/") ->
                JsonObject(emptyMap()).also { p.passkeys.remove(row(p.passkeys, segments[3])) }
            path == "/profile/security/approval-devices" -> {
                if (method == "POST") {
                    val token = body.str("pushToken") ?: fail(400, "bad_request", "pushToken is required.")
                    val device = json(
                        "id" to UUID.randomUUID().toString(), "deviceLabel" to body.str("deviceLabel"), "platform" to body.str("platform"),
                        "status" to "ACTIVE", "primaryDevice" to ((body["primaryDevice"] as? JsonPrimitive)?.booleanOrNull ?: false),
                        "pushToken" to token, "createdAt" to now.toString(), "lastSeenAt" to now.toString(),
                    )
                    p.approvalDevices.add(device.toMutableMap())
                    return device
                }
                JsonArray(p.approvalDevices.map(::JsonObject))
            }
            method == "POST" && segments.getOrNull(4) == "rotate-token" && path.startsWith("/profile/security/approval-devices/") -> {
                val device = row(p.approvalDevices, segments[3])
                device["pushToken"] = JsonPrimitive(body.str("pushToken") ?: fail(400, "bad_request", "pushToken is required."))
                device["lastSeenAt"] = JsonPrimitive(now.toString())
                JsonObject(device)
            }
            path == "/notifications/devices" && method == "POST" ->
                JsonObject(emptyMap()).also { p.pushTokens.add(body.str("token") ?: fail(400, "bad_request", "token is required.")) }
            path == "/notifications/devices" && method == "DELETE" -> JsonObject(emptyMap()).also { p.pushTokens.remove(call.query["token"]) }
            path == "/customers/onboarding/me/record-access/requests" -> JsonArray(p.recordAccessRequests.map(::JsonObject))
            method == "POST" && path.startsWith("/customers/onboarding/me/record-access/requests/") -> {
                val request = row(p.recordAccessRequests, segments[5])
                if (JsonObject(request).str("status") != "PENDING") fail(409, "already_decided", "This request was already decided.")
                request["status"] = JsonPrimitive(if (segments.getOrNull(6) == "approve") "APPROVED" else "REJECTED")
                request["customerDecidedAt"] = JsonPrimitive(now.toString())
                request["customerDecidedByUsername"] = JsonPrimitive(c.username)
                body.str("notes")?.let { request["customerDecisionNotes"] = JsonPrimitive(it) }
                JsonObject(request)
            }
            method == "GET" && path == "/transaction-authorizations" ->
                JsonArray(p.authorizations.map(::JsonObject).filter { call.query["status"] == null || it.str("status") == call.query["status"] })
            method == "GET" && path.startsWith("/transaction-authorizations/") -> JsonObject(row(p.authorizations, segments[1]))
            method == "POST" && path.startsWith("/transaction-authorizations/") -> {
                val authorization = row(p.authorizations, segments[1])
                val view = JsonObject(authorization)
                val device = p.approvalDevices.map(::JsonObject).firstOrNull { it.str("id") == body.str("deviceId") && it.str("status") == "ACTIVE" }
                    ?: fail(403, "unknown_device", "The approving device is not enrolled.")
                if (view.str("status") != "PENDING") fail(409, "already_decided", "This authorization was already decided.")
                val approve = segments.getOrNull(2) == "approve"
                if (approve && body.str("proofHash") != view.str("canonicalHash")) fail(400, "proof_mismatch", "The approval proof does not match this request.")
                authorization["status"] = JsonPrimitive(if (approve) "APPROVED" else "DENIED")
                authorization["approvedDeviceId"] = JsonPrimitive(device.str("id"))
                authorization["approvedByUsername"] = JsonPrimitive(c.username)
                body.str("approvedMethod")?.let { authorization["approvedMethod"] = JsonPrimitive(it) }
                body.str("note")?.let { authorization["decisionNote"] = JsonPrimitive(it) }
                if (approve) authorization["approvedAt"] = JsonPrimitive(now.toString())
                JsonObject(authorization)
            }
            else -> null
        }
    }

    /** The seed profile with this customer's edits over it. */
    fun profile(c: Customer): JsonObject = JsonObject(
        json(
            "id" to c.id, "externalId" to c.sub,
            *listOf(
                "fullName", "firstName", "lastName", "phoneNumber", "email", "nationalId", "dateOfBirth", "address", "status", "kycStatus",
                "emailNotificationsEnabled", "smsNotificationsEnabled", "inAppNotificationsEnabled",
            ).map { it to c.seed[it] }.toTypedArray(),
        ) + c.profile.fields + json("twoFactorEnabled" to c.profile.twoFactor),
    )

    fun security(c: Customer, now: Instant): JsonObject {
        val p = c.profile
        return json(
            "transactionPinConfigured" to (c.pin != null), "transactionPinUpdatedAt" to p.pinUpdatedAt?.toString(),
            "transactionPinResetRequired" to (p.pinResetIssuedAt != null), "transactionPinResetIssuedAt" to p.pinResetIssuedAt?.toString(),
            "totpConfigured" to p.totpConfigured, "requiredActions" to JsonArray(p.requiredActions.map(::JsonPrimitive)),
            "passkeyConfigured" to p.passkeys.isNotEmpty(), "passkeyCredentialCount" to p.passkeys.size,
            "passkeyCredentials" to JsonArray(p.passkeys.map(::JsonObject)),
            "customerPortalWebLoginMode" to p.webLoginMode, "mobileWebLoginEligible" to (p.webLoginMode == "MOBILE_ONLY"),
            "overdraftEnrolled" to (c.overdraftEnrolledAt != null), "overdraftEnrolledAt" to c.overdraftEnrolledAt?.toString(),
        )
    }

    private fun newPin(pin: String?, confirm: String?): String {
        if (pin == null || !pin.matches(Regex("\\d{4}"))) fail(400, "invalid_pin", "The PIN must be four digits.")
        if (pin != confirm) fail(400, "pin_mismatch", "The PINs do not match.")
        return pin
    }

    class Part(val fileName: String?, val contentType: String?, val text: String)

    /** The parts of a multipart/form-data body by name (file bodies as text: only names and sizes matter here). */
    private fun multipart(call: StubCall): Map<String, Part> {
        val boundary = call.header("Content-Type")?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() }
            ?: fail(400, "bad_request", "Expected a multipart body.")
        return call.bodyText.split("--$boundary").mapNotNull { chunk ->
            val head = chunk.substringBefore("\r\n\r\n", "")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            name to Part(
                Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1),
                Regex("Content-Type: *([^\\r\\n]+)", RegexOption.IGNORE_CASE).find(head)?.groupValues?.get(1)?.trim(),
                chunk.substringAfter("\r\n\r\n").removeSuffix("\r\n"),
            )
        }.toMap()
    }
}

// Stand-in for the sign-in service: a plain Keycloak-like OpenID Connect issuer for the app's
// realm (https://auth.example-app.example/realms/main). Not a product: only the endpoints the app
// calls, with users, passwords and roles seeded from a data file (stubs/data/oidc-users.json).
package com.garleza.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpsExchange
import java.io.File
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Serves, under /realms/{realm}/protocol/openid-connect/:
 * - POST token: grant_type password, authorization_code (PKCE S256 or plain checked) and
 *   refresh_token; tokens are unsigned JWTs (alg none).
 * - GET auth: a login form; POST auth with username and password: 302 to the redirect URI with
 *   the code and the state, as the browser would receive it. With kc_action
 *   webauthn-register-passwordless the form also carries the passkey the phone's passkey provider
 *   made (publicKeyCredentialId, authenticatorLabel), which the core API then lists.
 * - GET or POST logout with id_token_hint: ends that SSO session, so its refresh tokens stop.
 * The issuer is the scheme and Host of the request plus /realms/{realm}, as Keycloak derives it.
 * Users sign in by username, email or phone number.
 */
class OidcStub(usersFile: File) : HttpHandler {
    private class User(val json: JsonObject) {
        fun text(key: String): String? = (json[key] as? JsonPrimitive)?.takeIf { it.isString }?.content
        val username get() = text("username")!!
        val sub get() = text("sub")!!
    }

    private class Session(val user: User, val issuer: String, val scope: String, val nonce: String?)
    private class PendingCode(
        val session: Session, val redirectUri: String,
        val challenge: String?, val method: String, val expiresAt: Long,
    )

    private val seed = Json.parseToJsonElement(usersFile.readText()).jsonObject
    private val realm = seed["realm"]!!.jsonPrimitive.content
    private val clientId = seed["clientId"]!!.jsonPrimitive.content
    /**
     * Redirect URIs are matched exactly against this set. Keycloak also accepts wildcard patterns
     * in a client's valid redirect URIs; this stub does not.
     */
    private val redirectUris = seed["redirectUris"]!!.jsonArray.map { it.jsonPrimitive.content }.toSet()
    /** Seconds an access token lives; a test may shorten it, as a realm admin would. */
    var accessLifespan = seed["accessTokenLifespanSeconds"]?.jsonPrimitive?.int ?: 300
    private val users = seed["users"]!!.jsonArray.map { User(it.jsonObject) }

    private val sessions = ConcurrentHashMap<String, Session>()
    private val refreshTokens = ConcurrentHashMap<String, String>() // refresh token -> session id
    private val codes = ConcurrentHashMap<String, PendingCode>()

    override fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path
            val base = "/realms/$realm/protocol/openid-connect/"
            when {
                path == base + "token" && exchange.requestMethod == "POST" -> token(exchange)
                path == base + "auth" -> authorize(exchange)
                path == base + "logout" -> logout(exchange)
                else -> send(exchange, 404, "application/json", error("not_found", "No such endpoint: $path"))
            }
        } catch (e: Exception) {
            send(exchange, 500, "application/json", error("server_error", e.toString()))
        } finally {
            exchange.close()
        }
    }

    private fun token(exchange: HttpExchange) {
        val form = parseForm(exchange.requestBody.readBytes().decodeToString())
        if (form["client_id"] != clientId) {
            return send(exchange, 401, "application/json", error("invalid_client", "Invalid client credentials"))
        }
        val scope = form["scope"] ?: "openid profile email"
        when (form["grant_type"]) {
            "password" -> {
                val user = findUser(form["username"].orEmpty(), form["password"].orEmpty())
                    ?: return send(exchange, 401, "application/json", error("invalid_grant", "Invalid user credentials"))
                sendTokens(exchange, registerSession(Session(user, issuerOf(exchange), scope, nonce = null)))
            }
            "authorization_code" -> {
                val code = codes.remove(form["code"].orEmpty())
                    ?: return send(exchange, 400, "application/json", error("invalid_grant", "Code not valid"))
                val failure = when {
                    code.expiresAt < now() -> "Code is expired"
                    code.redirectUri != form["redirect_uri"] -> "Incorrect redirect_uri"
                    code.challenge != null && !pkceMatches(code, form["code_verifier"]) -> "PKCE verification failed"
                    else -> null
                }
                if (failure != null) return send(exchange, 400, "application/json", error("invalid_grant", failure))
                sendTokens(exchange, registerSession(code.session))
            }
            "refresh_token" -> {
                val sid = refreshTokens[form["refresh_token"].orEmpty()]?.takeIf(sessions::containsKey)
                    ?: return send(exchange, 400, "application/json", error("invalid_grant", "Session not active"))
                sendTokens(exchange, sid)
            }
            else -> send(exchange, 400, "application/json", error("unsupported_grant_type", "Unsupported grant_type"))
        }
    }

    private fun authorize(exchange: HttpExchange) {
        val query = parseForm(exchange.requestURI.rawQuery.orEmpty())
        val redirectUri = query["redirect_uri"].orEmpty()
        if (query["client_id"] != clientId || redirectUri !in redirectUris) {
            return send(exchange, 400, "text/html", page("Invalid parameter: client_id or redirect_uri"))
        }
        val state = query["state"]
        if (query["response_type"] != "code") {
            return redirect(exchange, redirectUri, linkedMapOf("error" to "unsupported_response_type", "state" to state))
        }
        // No SSO cookie is set or read, so every GET shows the login form again. Keycloak would
        // skip the form for a browser that still holds a live session.
        if (exchange.requestMethod != "POST") return send(exchange, 200, "text/html", loginForm(exchange, null))
        val form = parseForm(exchange.requestBody.readBytes().decodeToString())
        val user = findUser(form["username"].orEmpty(), form["password"].orEmpty())
            ?: return send(exchange, 200, "text/html", loginForm(exchange, "Invalid username or password."))
        if (query["kc_action"] == "webauthn-register-passwordless") {
            val credentialId = form["publicKeyCredentialId"]
                ?: return send(exchange, 200, "text/html", loginForm(exchange, "Register a passkey on this device."))
            CoreApiStub.registerPasskey(user.username, credentialId, form["authenticatorLabel"] ?: "Passkey")
        }
        val code = UUID.randomUUID().toString()
        codes[code] = PendingCode(
            session = Session(user, issuerOf(exchange), query["scope"] ?: "openid", query["nonce"]),
            redirectUri = redirectUri,
            challenge = query["code_challenge"],
            method = query["code_challenge_method"] ?: "plain",
            expiresAt = now() + 60,
        )
        redirect(exchange, redirectUri, linkedMapOf("state" to state, "session_state" to UUID.randomUUID().toString(), "code" to code))
    }

    private fun logout(exchange: HttpExchange) {
        val params = parseForm(exchange.requestURI.rawQuery.orEmpty()) +
            if (exchange.requestMethod == "POST") parseForm(exchange.requestBody.readBytes().decodeToString()) else emptyMap()
        val hint = params["id_token_hint"]
        // Without id_token_hint, no session is ended and the logged-out page follows at once.
        // Keycloak instead asks the user to confirm the logout.
        if (hint != null) {
            val sid = StubJwt.claims(hint)?.get("sid")?.jsonPrimitive?.content
                ?: return send(exchange, 400, "text/html", page("Invalid parameter: id_token_hint"))
            sessions.remove(sid)
            refreshTokens.values.removeAll { it == sid }
        }
        val back = params["post_logout_redirect_uri"]
        // A post_logout_redirect_uri outside the registered set falls through to the logged-out
        // page here. Keycloak answers such a request with an invalid redirect URI error.
        if (back != null && back in redirectUris) return redirect(exchange, back, linkedMapOf("state" to params["state"]))
        send(exchange, 200, "text/html", page("You are logged out."))
    }

    private fun findUser(identifier: String, password: String): User? {
        val id = identifier.trim().lowercase()
        return users.firstOrNull { user ->
            listOf("username", "email", "phoneNumber").any { user.text(it)?.lowercase() == id } &&
                user.text("password") == password
        }
    }

    private fun pkceMatches(code: PendingCode, verifier: String?): Boolean {
        if (verifier.isNullOrEmpty()) return false
        val derived = if (code.method == "S256") {
            b64(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)))
        } else {
            verifier
        }
        return derived == code.challenge
    }

    private fun registerSession(session: Session): String =
        UUID.randomUUID().toString().also { sessions[it] = session }

    private fun sendTokens(exchange: HttpExchange, sid: String) {
        val session = sessions.getValue(sid)
        val user = session.user
        val iat = now()
        val profile = buildJsonObject {
            put("sub", user.sub)
            put("sid", sid)
            put("session_state", sid)
            put("azp", clientId)
            put("preferred_username", user.username)
            val given = user.text("givenName")
            val family = user.text("familyName")
            given?.let { put("given_name", it) }
            family?.let { put("family_name", it) }
            put("name", listOfNotNull(given, family).joinToString(" ").ifBlank { user.username })
            user.text("email")?.let { put("email", it); put("email_verified", true) }
            user.text("phoneNumber")?.let { put("phone_number", it) }
            user.text("customerId")?.let { put("customer_id", it) }
            user.json["organizationId"]?.let { put("organization_id", it) }
        }
        val access = StubJwt.unsigned(profile + buildJsonObject {
            put("iss", session.issuer); put("aud", "account"); put("typ", "Bearer")
            put("iat", iat); put("exp", iat + accessLifespan); put("jti", UUID.randomUUID().toString())
            put("scope", session.scope)
            put("realm_access", buildJsonObject { put("roles", user.json["roles"] ?: JsonArray(emptyList())) })
        })
        val id = StubJwt.unsigned(profile + buildJsonObject {
            put("iss", session.issuer); put("aud", clientId); put("typ", "ID")
            put("iat", iat); put("auth_time", iat); put("exp", iat + accessLifespan)
            put("jti", UUID.randomUUID().toString())
            session.nonce?.let { put("nonce", it) }
        })
        // The refresh token carries no exp, and refresh_expires_in below is always 0. Refresh
        // tokens therefore stay usable until a logout removes their session. Keycloak gives a
        // normal refresh token an expiry taken from the SSO session idle time, and reports 0 only
        // where no expiry applies, as for offline tokens by default.
        val refresh = StubJwt.unsigned(buildJsonObject {
            put("iss", session.issuer); put("aud", session.issuer); put("sub", user.sub); put("sid", sid)
            put("typ", if ("offline_access" in session.scope) "Offline" else "Refresh")
            put("iat", iat); put("jti", UUID.randomUUID().toString())
        })
        refreshTokens[refresh] = sid
        send(exchange, 200, "application/json", buildJsonObject {
            put("access_token", access)
            put("expires_in", accessLifespan)
            put("refresh_expires_in", 0)
            put("refresh_token", refresh)
            put("token_type", "Bearer")
            put("id_token", id)
            put("not-before-policy", 0)
            put("session_state", sid)
            put("scope", session.scope)
        }.toString())
    }

    private operator fun JsonObject.plus(other: JsonObject) = JsonObject(toMap() + other)

    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    private fun issuerOf(exchange: HttpExchange): String {
        val scheme = if (exchange is HttpsExchange) "https" else "http"
        val host = exchange.requestHeaders.getFirst("Host") ?: "localhost"
        return "$scheme://$host/realms/$realm"
    }

    private fun now() = System.currentTimeMillis() / 1000

    private fun error(code: String, description: String) =
        buildJsonObject { put("error", code); put("error_description", description) }.toString()

    private fun loginForm(exchange: HttpExchange, message: String?): String {
        val action = exchange.requestURI.rawPath + "?" + exchange.requestURI.rawQuery.orEmpty()
        return page(
            (message?.let { "<p class=\"error\">$it</p>" } ?: "") +
                "<form method=\"post\" action=\"${action.replace("&", "&amp;")}\">" +
                "<input name=\"username\"><input name=\"password\" type=\"password\">" +
                "<button type=\"submit\">Sign in</button></form>"
        )
    }

    private fun page(body: String) = "<!DOCTYPE html><html><body><h1>Sign in to $realm</h1>$body</body></html>"

    private fun redirect(exchange: HttpExchange, target: String, params: Map<String, String?>) {
        val query = params.filterValues { it != null }.entries.joinToString("&") { (k, v) -> "$k=${enc(v!!)}" }
        exchange.responseHeaders.set("Location", target + (if ('?' in target) "&" else "?") + query)
        exchange.sendResponseHeaders(302, -1)
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.set("Content-Type", "$type; charset=utf-8")
        exchange.responseHeaders.set("Cache-Control", "no-store")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun parseForm(raw: String): Map<String, String> = raw.split('&').filter { it.isNotEmpty() }.associate {
        val (k, v) = (it.split('=', limit = 2) + "").take(2)
        URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
    }

    private fun enc(value: String) = URLEncoder.encode(value, Charsets.UTF_8)
}

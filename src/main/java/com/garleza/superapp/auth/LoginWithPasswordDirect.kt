/*
 * Signs a user in with the password grant by posting the token form by hand, then keeps the
 * resulting AuthState. The input is checked first and the HTTP exchange runs on the IO dispatcher.
 * Each failing stage (unreachable network, non-2xx status, unparsable JSON, missing access token)
 * returns Result.failure with a user-facing message instead of throwing. On success the state goes
 * into memoryState and the store before a user summary is built from the claims of both tokens.
 */
package com.garleza.superapp.auth

import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.openid.appauth.AuthState
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse

internal suspend fun KeycloakAuthRepository.loginWithPasswordDirect(
    identifier: String,
    password: String
): Result<UserSummary> {
    val trimmedIdentifier = identifier.trim()
    // Only the identifier is trimmed; the password is sent exactly as typed, so surrounding spaces
    // stay part of it.
    if (trimmedIdentifier.isBlank() || password.isBlank()) {
        return Result.failure(IllegalArgumentException("Enter your account identifier and password."))
    }

    val cfg = buildServiceConfig(oidcConfig)
    val tokenEndpoint = cfg.tokenEndpoint.toString()
    // The form is posted by hand; this request is only used to parse the token response.
    val request = TokenRequest.Builder(cfg, oidcConfig.clientId)
        .setGrantType("password")
        .setScope(mobileScope)
        .setAdditionalParameters(
            mapOf(
                "username" to trimmedIdentifier,
                "password" to password
            )
        )
        .build()

    // Each value passes through urlEncodeForm before being joined with & into the form body.
    val body = buildString {
        append("grant_type=password")
        append("&client_id=").append(urlEncodeForm(oidcConfig.clientId))
        append("&username=").append(urlEncodeForm(trimmedIdentifier))
        append("&password=").append(urlEncodeForm(password))
        append("&scope=").append(urlEncodeForm(mobileScope))
    }

    val startedAt = System.currentTimeMillis()
    // Any exception from opening, writing or reading is caught here, and the return inside
    // getOrElse leaves the whole function with a connection failure.
    val (statusCode, responseBody) = withContext(Dispatchers.IO) { runCatching {
        val connection = (URL(tokenEndpoint).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = 15_000
            readTimeout = 15_000
            doOutput = true
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        }

        connection.outputStream.use { output ->
            output.write(body.toByteArray(StandardCharsets.UTF_8))
        }

        // Non-2xx bodies arrive on errorStream, which may be null; orEmpty then yields "", so a
        // bodiless 401 still reaches the status check below.
        val stream = if (connection.responseCode in 200..299) {
            connection.inputStream
        } else {
            connection.errorStream
        }
        val responseText = stream?.bufferedReader(StandardCharsets.UTF_8)?.use { it.readText() }.orEmpty()
        connection.responseCode to responseText
    } }.getOrElse { error ->
        android.util.Log.w(logTag, "Direct sign-in request failed: ${error.message}", error)
        return Result.failure(IllegalStateException("Unable to reach the sign-in service. Check your connection and try again.", error))
    }

    // Only the first 300 characters of the error body are logged.
    if (statusCode !in 200..299) {
        android.util.Log.w(
            logTag,
            "Direct sign-in returned HTTP $statusCode: ${responseBody.take(300)}"
        )
        return Result.failure(
            IllegalStateException(resolveDirectLoginFailureMessage(statusCode, responseBody))
        )
    }

    // TokenResponse.Builder needs the request it answers; malformed JSON throws and is turned into
    // an invalid-response failure.
    val tokenResponse = runCatching {
        TokenResponse.Builder(request)
            .fromResponseJsonString(responseBody)
            .build()
    }.getOrElse { error ->
        android.util.Log.w(logTag, "Failed to parse direct sign-in response: ${error.message}", error)
        return Result.failure(IllegalStateException("Sign in returned an invalid response. Try again.", error))
    }

    // A 2xx body without an access token still counts as a failed sign-in.
    if (tokenResponse.accessToken.isNullOrBlank()) {
        return Result.failure(IllegalStateException("Sign in did not return an access token."))
    }

    // A new AuthState replaces any earlier session rather than merging into it; the null argument
    // means no exception accompanies the response.
    val state = AuthState(cfg)
    state.update(tokenResponse, null)
    memoryState = state
    store.write(state)

    android.util.Log.i(
        logTag,
        "Direct sign-in completed in ${System.currentTimeMillis() - startedAt}ms " +
            "refreshTokenPresent=${!state.refreshToken.isNullOrBlank()} " +
            "accessTokenPresent=${!state.accessToken.isNullOrBlank()}"
    )

    // The summary is built from the claims of both the ID token and the access token.
    return Result.success(
        extractUserSummary(
            decodeJwtClaims(state.idToken),
            decodeJwtClaims(state.accessToken)
        )
    )
}

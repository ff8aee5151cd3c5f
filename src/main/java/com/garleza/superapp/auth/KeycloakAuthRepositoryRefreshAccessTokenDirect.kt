/*
 * Refreshes the access token with a hand-built form POST to the token endpoint and turns the
 * outcome into a TokenRefreshResult of Success, Expired or TransientFailure. The network call runs
 * on the IO dispatcher. On a 2xx response the body is parsed into an AppAuth TokenResponse, folded
 * into the passed AuthState, and that same state is set as the repository's memoryState and
 * written to its store before the new access token is returned.
 */
package com.garleza.superapp.auth

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.openid.appauth.AuthState
import net.openid.appauth.TokenResponse

/**
 * Refresh the access token directly against Keycloak's token endpoint.
 *
 * Classification:
 *   - 401, or 400 with an explicit refresh rejection in the body, means the
 *     refresh grant was rejected and the session has expired.
 *   - Other HTTP errors, timeouts, offline and parse failures are transient.
 */
@Suppress("TooGenericExceptionCaught")
internal suspend fun KeycloakAuthRepository.refreshAccessTokenDirect(
    state: AuthState,
): TokenRefreshResult {
    // A blank refresh token is handled the same as a missing one, so no request is sent.
    val refreshToken = state.refreshToken?.takeIf { it.isNotBlank() }
    if (refreshToken == null) {
        Log.w(logTag, "Direct token refresh cannot continue because refresh token is missing")
        return TokenRefreshResult.Expired("Your session expired. Please sign in again.")
    }

    // A null request from buildRefreshTokenRequest also ends as Expired, before any network
    // traffic.
    val tokenRequest = buildRefreshTokenRequest(state, refreshToken)
        ?: return TokenRefreshResult.Expired("Your session expired. Please sign in again.")
    // The endpoint from the state's service configuration is used first; the request's own
    // configuration is used only when the state has none.
    val tokenEndpoint = state.authorizationServiceConfiguration?.tokenEndpoint?.toString()
        ?: tokenRequest.configuration.tokenEndpoint.toString()
    val startedAt = System.currentTimeMillis()
    Log.i(logTag, "Refreshing access token directly against $tokenEndpoint")

    // The body carries only the grant type, client id and refresh token, each value form-encoded.
    val formBody = buildString {
        append("grant_type=refresh_token")
        append("&client_id=")
        append(urlEncodeForm(tokenRequest.clientId))
        append("&refresh_token=")
        append(urlEncodeForm(refreshToken))
    }
    // runCatching inside the IO context turns connection, timeout and I/O exceptions into a failed
    // Result, which becomes TransientFailure below instead of being thrown to the caller.
    val directResult = withContext(Dispatchers.IO) { runCatching {
        val connection = URL(tokenEndpoint).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.outputStream.use { it.write(formBody.toByteArray(Charsets.UTF_8)) }
        val statusCode = connection.responseCode
        // For non-2xx codes the body is read from errorStream, which can be null; the body is then
        // empty and the status code alone decides the result.
        val stream = if (statusCode in 200..299) connection.inputStream else connection.errorStream
        val body = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
        statusCode to body
    } }
    val elapsedMs = System.currentTimeMillis() - startedAt
    directResult.exceptionOrNull()?.let { throwable ->
        Log.w(
            logTag,
            "Direct token refresh failed after ${elapsedMs}ms: ${throwable.message}",
            throwable,
        )
    }
    val (statusCode, responseBody) = directResult.getOrNull()
        ?: return TokenRefreshResult.TransientFailure(
            message = "We couldn't refresh your session right now. Try again in a moment.",
            cause = directResult.exceptionOrNull(),
        )

    if (statusCode !in 200..299) {
        // Only the first 300 characters of the body are logged.
        val detail = responseBody.take(300)
        // Matching is case-insensitive. For example, 400 with "INVALID_GRANT" gives Expired, 400
        // with "invalid_request" alone gives TransientFailure, 401 gives Expired whatever the body
        // says, and 500 containing "invalid_grant" gives TransientFailure.
        val classification = responseBody.lowercase().let { body ->
            val explicitRefreshRejection = body.contains("invalid_grant") ||
                body.contains("refresh token") ||
                body.contains("session not active") ||
                body.contains("session expired")
            when {
                statusCode == 401 -> TokenRefreshResult.Expired(
                    "Your session expired. Please sign in again.",
                )
                statusCode == 400 && explicitRefreshRejection -> TokenRefreshResult.Expired(
                    "Your session expired. Please sign in again.",
                )
                else -> TokenRefreshResult.TransientFailure(
                    message = "We couldn't refresh your session right now. Try again in a moment.",
                )
            }
        }
        Log.w(logTag, "Direct token refresh returned HTTP $statusCode: $detail")
        return classification
    }

    // The builder takes the original request, so the parsed response stays tied to it. JSON or
    // validation errors are logged and reported as TransientFailure.
    val parseResult = runCatching {
        TokenResponse.Builder(tokenRequest)
            .fromResponseJsonString(responseBody)
            .build()
    }.onFailure { throwable ->
        Log.w(logTag, "Failed to parse direct token refresh response: ${throwable.message}", throwable)
    }
    val tokenResponse = parseResult.getOrNull() ?: return TokenRefreshResult.TransientFailure(
        message = "We couldn't refresh your session right now. Try again in a moment.",
        cause = parseResult.exceptionOrNull(),
    )

    // The state is updated and persisted before the access token is checked. A response with a
    // blank access token is therefore still stored, yet it is reported as TransientFailure.
    state.update(tokenResponse, null)
    memoryState = state
    store.write(state)
    Log.i(
        logTag,
        "Direct token refresh completed in ${System.currentTimeMillis() - startedAt}ms",
    )

    val accessToken = tokenResponse.accessToken?.takeIf { it.isNotBlank() }
        ?: return TokenRefreshResult.TransientFailure(
            message = "We couldn't refresh your session right now. Try again in a moment.",
        )
    return TokenRefreshResult.Success(accessToken)
}

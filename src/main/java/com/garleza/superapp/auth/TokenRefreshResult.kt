/*
 * Token refresh outcomes: an access token, an expiry message, or a transient failure message with
 * an optional cause.
 */
package com.garleza.superapp.auth

internal sealed interface TokenRefreshResult {
    data class Success(val accessToken: String) : TokenRefreshResult

    data class Expired(
        val message: String,
    ) : TokenRefreshResult

    data class TransientFailure(
        val message: String,
        val cause: Throwable? = null,
    ) : TokenRefreshResult
}

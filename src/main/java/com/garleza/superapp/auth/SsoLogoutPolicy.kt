/*
 * Checks a token endpoint URL and swaps its path suffix for the logout path, and sorts logout
 * response status codes into completed or not.
 */
package com.garleza.superapp.auth

import java.net.URI

internal object SsoLogoutPolicy {
    private const val TOKEN_SUFFIX = "/protocol/openid-connect/token"
    private const val LOGOUT_SUFFIX = "/protocol/openid-connect/logout"

    // Derives the OpenID Connect logout endpoint from a token endpoint; null if the URL is not a clean token endpoint.
    fun endpointFromTokenEndpoint(
        tokenEndpoint: String?,
        allowInsecureHttp: Boolean = false,
    ): String? {
        // Trailing slashes are trimmed before parsing, so an endpoint ending in "/token/" still
        // matches the suffix.
        val trimmed = tokenEndpoint?.trim()?.trimEnd('/')?.takeIf(String::isNotEmpty) ?: return null
        val uri = runCatching { URI(trimmed) }.getOrNull() ?: return null
        val scheme = uri.scheme?.lowercase()
        val isAllowedScheme = scheme == "https" || allowInsecureHttp && scheme == "http"
        if (!isAllowedScheme || uri.host.isNullOrBlank() || uri.rawUserInfo != null || uri.rawQuery != null || uri.rawFragment != null) {
            return null
        }
        // A raw path that differs from the decoded path contains percent-encoding, and such paths
        // are rejected.
        if (uri.rawPath != uri.path || !uri.rawPath.endsWith(TOKEN_SUFFIX)) return null
        return trimmed.removeSuffix(TOKEN_SUFFIX) + LOGOUT_SUFFIX
    }

    /**
     * Redirect codes (3xx) count as completed, as do 2xx codes.
     */
    fun isCompletedStatus(statusCode: Int): Boolean = statusCode in 200..399
}

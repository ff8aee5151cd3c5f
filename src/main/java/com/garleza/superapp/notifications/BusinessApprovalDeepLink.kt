/*
 * Pulls an authorization request id out of a business-approval deep link and returns it only as a
 * canonical UUID string. The internal overload parses the link with java.net.URI and rejects
 * structural extras. It then routes by scheme to the HTTPS query form or the custom-scheme path
 * form, and both end in normalizeAuthorizationRequestId.
 */
package com.garleza.superapp.notifications

import java.net.URI
import java.util.UUID

object BusinessApprovalDeepLink {
    const val HTTPS_SCHEME = "https"
    const val SCHEME = "com.garleza.superapp.business.approval"
    const val HOST = "request"
    private const val HTTPS_QUERY_PREFIX = "authorizationRequestId="

    fun authorizationRequestId(rawUri: String?, businessApp: Boolean): String? =
        authorizationRequestId(
            rawUri = rawUri,
            businessApp = businessApp,
            httpsHost = "approvals.example",
            httpsPath = "/app/approvals"
        )

    internal fun authorizationRequestId(
        rawUri: String?,
        businessApp: Boolean,
        httpsHost: String,
        httpsPath: String
    ): String? {
        if (!businessApp || rawUri.isNullOrBlank()) return null

        val uri = runCatching { URI(rawUri) }.getOrNull() ?: return null
        // Any user info, explicit port or fragment rejects the link, so only a bare authority such
        // as approvals.example can equal rawAuthority below.
        if (uri.isOpaque ||
            uri.userInfo != null ||
            uri.port != -1 ||
            uri.rawFragment != null
        ) return null

        return when {
            uri.scheme == HTTPS_SCHEME &&
                isValidHttpsRoute(httpsHost, httpsPath) &&
                uri.rawAuthority == httpsHost -> httpsAuthorizationRequestId(uri, httpsPath)
            uri.scheme == SCHEME &&
                uri.rawAuthority == HOST -> compatibilityAuthorizationRequestId(uri)
            else -> null
        }
    }

    private fun isValidHttpsRoute(host: String, path: String) =
        host.isNotBlank() &&
            !host.contains('/') &&
            !host.contains('@') &&
            !host.contains(':') &&
            path.startsWith('/') &&
            !path.contains('?') &&
            !path.contains('#')

    private fun httpsAuthorizationRequestId(uri: URI, httpsPath: String): String? {
        if (uri.rawPath != httpsPath) return null
        val query = uri.rawQuery ?: return null
        // Exactly one parameter is allowed: ?authorizationRequestId=<id> passes, while
        // ?authorizationRequestId=<id>&x=1 or a different leading key returns null.
        if (!query.startsWith(HTTPS_QUERY_PREFIX) || query.indexOf('&') >= 0) return null

        val rawId = query.removePrefix(HTTPS_QUERY_PREFIX)
        // Percent signs are refused because rawId is never decoded, so only literal UUID text
        // reaches normalization.
        if (rawId.isEmpty() || rawId.indexOf('=') >= 0 || rawId.indexOf('%') >= 0) {
            return null
        }
        return normalizeAuthorizationRequestId(rawId)
    }

    private fun compatibilityAuthorizationRequestId(uri: URI): String? {
        if (uri.rawQuery != null) return null

        // Expects a single path segment holding the id: <scheme>://request/<id>
        val rawPath = uri.rawPath ?: return null
        // A second slash means more than one segment, so /<id> yields <id> and /<id>/x returns
        // null.
        if (!rawPath.startsWith('/') || rawPath.indexOf('/', startIndex = 1) >= 0) {
            return null
        }
        return normalizeAuthorizationRequestId(rawPath.substring(1))
    }

    fun normalizeAuthorizationRequestId(value: String?): String? {
        val candidate = value?.takeIf { it.isNotBlank() } ?: return null
        val canonical = runCatching { UUID.fromString(candidate).toString() }.getOrNull()
        // UUID.fromString accepts short forms like 1-2-3-4-5 but prints them as
        // 00000001-0002-0003-0004-000000000005, so this case-insensitive comparison rejects them.
        // Uppercase input passes, and the lowercase canonical form is returned.
        return if (canonical.equals(candidate, ignoreCase = true)) canonical else null
    }
}

/*
 * Maps a stored profile image reference to a URL that can be fetched, and decides whether that URL
 * shares the API's origin. Resolution tries these cases in order: blank, inline data URI, storage
 * key or presigned URL routed to a fixed proxy path under the API base, absolute http(s),
 * protocol-relative, and finally relative to the API origin. extractApiOrigin supplies both the
 * base for relative references and the comparison used for the bearer decision.
 */
package com.garleza.superapp.ui.screens

import android.net.Uri
import java.util.Locale

private const val PROFILE_IMAGE_PROXY_PATH = "customers/onboarding/me/profile-image"

fun resolveAuthenticatedProfileImageUrl(raw: String, apiBaseUrl: String?): String? {
    val trimmed = raw.trim()
    if (trimmed.isBlank()) return null
    if (trimmed.startsWith("data:image", ignoreCase = true)) return trimmed
    // This check comes before the http(s) case so presigned absolute URLs go through the proxy
    // instead of being fetched directly.
    if (shouldUseProfileImageProxy(trimmed)) {
        return buildProfileImageProxyUrl(apiBaseUrl)
    }
    if (trimmed.startsWith("http://", ignoreCase = true) || trimmed.startsWith("https://", ignoreCase = true)) {
        return trimmed
    }
    if (trimmed.startsWith("//")) return "https:$trimmed"
    val apiOrigin = extractApiOrigin(apiBaseUrl) ?: return null
    return if (trimmed.startsWith("/")) "$apiOrigin$trimmed" else "$apiOrigin/$trimmed"
}

fun shouldAttachAuthenticatedImageBearer(resolvedUrl: String, apiBaseUrl: String?): Boolean {
    val apiOrigin = extractApiOrigin(apiBaseUrl) ?: return false
    val imageOrigin = extractApiOrigin(resolvedUrl) ?: return false
    // The origin includes any port, so the same host on a different port does not match.
    return imageOrigin.equals(apiOrigin, ignoreCase = true)
}

fun extractApiOrigin(raw: String?): String? {
    val input = raw?.trim().orEmpty()
    if (input.isBlank()) return null
    val uri = runCatching { Uri.parse(input) }.getOrNull() ?: return null
    val scheme = uri.scheme?.takeIf { it.isNotBlank() } ?: return null
    // encodedAuthority keeps the port and any user info, so both count toward the origin.
    val authority = uri.encodedAuthority?.takeIf { it.isNotBlank() } ?: return null
    return "$scheme://$authority"
}

private fun buildProfileImageProxyUrl(apiBaseUrl: String?): String? {
    // Trimming the trailing slash avoids "//" when the base ends in "/".
    val base = apiBaseUrl?.trim()?.trimEnd('/').orEmpty()
    if (base.isBlank()) return null
    return "$base/$PROFILE_IMAGE_PROXY_PATH"
}

// Object-storage keys and presigned storage URLs are served through the authenticated API proxy.
private fun shouldUseProfileImageProxy(raw: String): Boolean {
    val trimmed = raw.trim()
    if (trimmed.startsWith("profile-images/", ignoreCase = true) ||
        trimmed.startsWith("/profile-images/", ignoreCase = true)
    ) return true
    // Adding the scheme lets Uri parse a host out of protocol-relative input.
    val absolute = if (trimmed.startsWith("//")) "https:$trimmed" else trimmed
    val uri = runCatching { Uri.parse(absolute) }.getOrNull() ?: return false
    val host = uri.host?.lowercase(Locale.ENGLISH).orEmpty()
    val path = uri.encodedPath?.lowercase(Locale.ENGLISH).orEmpty()
    val query = uri.encodedQuery?.lowercase(Locale.ENGLISH).orEmpty()
    // Any one of these signals is enough to route the image through the proxy.
    return host.contains("minio") ||
        path.startsWith("/profile-images/") ||
        query.contains("x-amz-signature") ||
        query.contains("x-amz-algorithm")
}

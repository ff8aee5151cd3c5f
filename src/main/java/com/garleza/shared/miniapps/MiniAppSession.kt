/*
 * Holds a serializable access token with expiry, audience, and scopes defaulting to empty.
 */
package com.garleza.shared.miniapps

import kotlinx.serialization.Serializable

@Serializable
data class MiniAppSession(
    val accessToken: String,
    val expiresAt: Long,
    val audience: String,
    val scopes: List<String> = emptyList(),
)

/*
 * User display data in which only the display name and initials are non-null.
 */
package com.garleza.superapp.auth

data class UserSummary(
    val keycloakUserId: String?,
    val displayName: String,
    val identifier: String?,
    val initials: String,
    val authIdentifier: String? = null,
    val profileImageUrl: String? = null,
)

/*
 * Serializable account record where the user id, label, initials and last sign-in time in epoch
 * milliseconds are required, while the identifier and profile-image fields default to null.
 */
package com.garleza.superapp.auth

import kotlinx.serialization.Serializable

@Serializable
data class RememberedCustomerAccount(
    val keycloakUserId: String,
    val displayLabel: String,
    val identifier: String? = null,
    val authIdentifier: String? = null,
    val maskedIdentifier: String? = null,
    val initials: String,
    val profileImageUrl: String? = null,
    val profileImageDataUri: String? = null,
    val lastSuccessfulSignInAtEpochMs: Long,
)

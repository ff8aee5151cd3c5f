package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/** Profile fields to change; null fields are left out of the body and keep their value. */
@Serializable
data class CustomerOnboardingUpdateRequest(
    val fullName: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val phoneNumber: String? = null,
    val email: String? = null,
    val nationalId: String? = null,
    val dateOfBirth: String? = null,
    val address: String? = null,
)

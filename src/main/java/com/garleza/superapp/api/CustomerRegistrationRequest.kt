/*
 * Holds a customer registration payload for kotlinx.serialization, where only the phone number and
 * email are required.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Optional fields left out of the input decode as null, while a missing phoneNumber or email makes
 * decoding fail.
 */
@Serializable
data class CustomerRegistrationRequest(
    val fullName: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val phoneNumber: String,
    val email: String,
    val nationalId: String? = null,
    val dateOfBirth: String? = null,
    val address: String? = null,
    val gender: String? = null,
    val wealthSource: String? = null,
    val registrationChannel: String? = null,
    val documents: List<KycDocumentLink>? = null,
)

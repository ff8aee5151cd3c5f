/*
 * Serializable payload holding an optional registration and its documents; missing fields decode
 * to null or an empty list.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

@Serializable
data class CustomerRegistrationResponse(
    val registration: CustomerRegistrationView? = null,
    val documents: List<KycDocumentView> = emptyList(),
)

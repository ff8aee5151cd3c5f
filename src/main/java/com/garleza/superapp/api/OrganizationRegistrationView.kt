/*
 * Holds one organization registration record, with only id required and every other field
 * nullable.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Because those fields default to null, kotlinx.serialization can decode input where their keys
 * are missing.
 */
@Serializable
data class OrganizationRegistrationView(
    val id: String,
    val organizationName: String? = null,
    val status: String? = null,
    val preferredShortCode: String? = null,
    val requestedServices: List<String>? = null,
    val contactEmail: String? = null,
    val contactPhone: String? = null,
    val adminEmail: String? = null,
    val createdAt: String? = null
)

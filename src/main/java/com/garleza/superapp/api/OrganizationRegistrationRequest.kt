/*
 * Holds the request body for registering an organization. Only the organization name is required,
 * and every other field, including the admin account details, falls back to null.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Because only organizationName has no default, the generated kotlinx.serialization serializer
 * fails to decode input that lacks it. Any other missing key decodes as null.
 */
@Serializable data class OrganizationRegistrationRequest(
    val organizationName: String,
    val preferredShortCode: String? = null,
    val requestedServices: List<String>? = null,
    val registrationNumber: String? = null,
    val taxNumber: String? = null,
    val contactEmail: String? = null,
    val contactPhone: String? = null,
    val contactPerson: String? = null,
    val addressLine1: String? = null,
    val addressLine2: String? = null,
    val city: String? = null,
    val country: String? = null,
    val adminFullName: String? = null,
    val adminEmail: String? = null,
    val adminPhone: String? = null,
    val adminUsername: String? = null,
    val notes: String? = null
)

package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/** Dokumen pendaftaran. */
@Serializable
data class OrganizationRegistrationDocumentView(
    val id: String,
    val registrationId: String? = null,
    val documentType: String? = null,
    val status: String? = null,
    val filename: String? = null,
    val fileSize: Long? = null,
    val contentType: String? = null,
    val documentNumber: String? = null,
    val expiryDate: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null
)

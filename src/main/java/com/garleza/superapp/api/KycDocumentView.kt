/*
 * Holds one KYC document record for kotlinx.serialization. Every property is nullable and defaults
 * to null, so a payload that leaves out any key still decodes, and the absent keys read back as
 * null.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every string property goes through FlexibleStringSerializer, but fileSize uses the built-in Long
 * handling. If fileSize holds a value the format cannot read as a Long, decoding of the whole
 * record fails instead of giving null for that one field.
 */
@Serializable
data class KycDocumentView(
    @Serializable(with = FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val kycProfileId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val documentType: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val documentUrl: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val filename: String? = null,
    val fileSize: Long? = null,
    @Serializable(with = FlexibleStringSerializer::class) val contentType: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val documentNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val expiryDate: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val verifiedBy: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val verifiedAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val rejectionReason: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val createdAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val updatedAt: String? = null,
)

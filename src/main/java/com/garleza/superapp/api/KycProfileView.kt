/*
 * Holds one KYC profile as serialized data, with every field, including the verification and audit
 * timestamps, kept as a nullable String, so nothing here is parsed into a date, enum or number.
 * Each property is read and written through FlexibleStringSerializer rather than the default
 * String serializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Because every constructor parameter defaults to null, kotlinx.serialization treats each key as
 * optional: a payload carrying only id decodes with the other fourteen fields null.
 */
@Serializable
data class KycProfileView(
    @Serializable(with = FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val tenantId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val userProfileId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val tier: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val nationalId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val idVerifiedAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val phoneVerifiedAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val emailVerifiedAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val tierUpgradedAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val previousTier: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val approvedBy: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val rejectionReason: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val createdAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val updatedAt: String? = null,
)

/*
 * Holds one beneficiary record for kotlinx.serialization, with every field a nullable string
 * passed through the same custom serializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so a payload missing any key still decodes; usageCount,
 * createdAt and lastUsed stay strings, so callers must parse them.
 */
@Serializable
data class BeneficiaryView(
    @Serializable(with = FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val mobileNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val name: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val alias: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val relationship: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val createdAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val usageCount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val lastUsed: String? = null,
)

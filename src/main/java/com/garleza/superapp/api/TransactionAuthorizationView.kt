/*
 * Describes a transaction authorization record decoded by kotlinx.serialization, in which every
 * field is a nullable string read through FlexibleStringSerializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so kotlinx.serialization accepts input that leaves out any key
 * and sets that field to null. The status, the four timestamps and displayPayloadJson stay as raw
 * strings, so whoever reads this view must parse dates or the JSON payload. As a data class, two
 * views are equal only when all eighteen fields match.
 */
@Serializable
data class TransactionAuthorizationView(
    @Serializable(with = FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val actionType: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val resourceType: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val resourceId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val provider: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val displayPayloadJson: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val canonicalHash: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val requestedByUsername: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val approvedByUsername: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val approvalTaskId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val approvedDeviceId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val approvedMethod: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val decisionNote: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val expiresAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val approvedAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val consumedAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val createdAt: String? = null,
)

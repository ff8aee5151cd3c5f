package com.garleza.superapp.api

/**
 * A record-access request: who asked for which customer record, the customer's and the admin's
 * decisions on it, and when it expires.
 *
 * String fields are [FlexibleStringSerializer]-wrapped.
 */
@kotlinx.serialization.Serializable
data class RecordAccessRequestView(
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class) val id: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class) val targetCustomerId: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class) val requesterUserId: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class) val requesterUsername: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class) val requesterRolesCsv: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class) val requestJustification: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class) val requestedDurationMinutes: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class) val requestedAt: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class) val customerDecidedAt: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class) val customerDecidedByUserId: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class) val customerDecidedByUsername: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class) val customerDecisionNotes: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class) val escalationJustification: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class) val approvalTaskId: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class) val adminDecidedAt: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class) val adminDecidedByUserId: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class) val adminDecidedByUsername: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class) val adminDecisionNotes: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class) val expiresAt: String? = null,
    @kotlinx.serialization.Serializable(with = FlexibleStringSerializer::class) val cancellationReason: String? = null,
)

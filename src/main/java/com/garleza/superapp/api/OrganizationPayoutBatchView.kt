/*
 * Holds one organization payout batch as decoded by kotlinx.serialization. Every property,
 * including totalAmount and the timestamps, is a nullable String, except requiresApproval, which
 * is a nullable Boolean. Each property is read through FlexibleStringSerializer or
 * FlexibleBooleanSerializer instead of the built-in serializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so kotlinx.serialization treats each key as optional, and a
 * JSON object that lacks any of them still decodes with that property left null.
 */
@Serializable
data class OrganizationPayoutBatchView(
    @Serializable(with = FlexibleStringSerializer::class)
    val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val name: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val description: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val totalAmount: String? = null,
    @Serializable(with = FlexibleBooleanSerializer::class)
    val requiresApproval: Boolean? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val reference: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val createdBy: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val approvedBy: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val createdAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val approvedAt: String? = null
)

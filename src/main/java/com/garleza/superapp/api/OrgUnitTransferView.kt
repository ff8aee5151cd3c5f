/*
 * Holds one transfer between two organizational units as a kotlinx.serialization data class. It
 * pairs source and destination unit and organization identifiers with amount, currency, status,
 * channel and the balances after the transfer. Every property has a default value, so decoding
 * succeeds when any of them is missing from the input.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Amount and balance values are kept as strings, not numbers, and every property except
 * crossOrganization is nullable. Each property other than crossOrganization goes through one of
 * the two named custom serializers instead of the standard one for its type.
 */
@Serializable
data class OrgUnitTransferView(
    @Serializable(with = FlexibleStringSerializer::class) val transactionId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val receiptNumber: String? = null,
    @Serializable(with = FlexibleIntSerializer::class) val sourceUnitId: Int? = null,
    @Serializable(with = FlexibleStringSerializer::class) val sourceUnitName: String? = null,
    @Serializable(with = FlexibleIntSerializer::class) val sourceOrganizationId: Int? = null,
    @Serializable(with = FlexibleIntSerializer::class) val destinationUnitId: Int? = null,
    @Serializable(with = FlexibleStringSerializer::class) val destinationUnitName: String? = null,
    @Serializable(with = FlexibleIntSerializer::class) val destinationOrganizationId: Int? = null,
    val crossOrganization: Boolean = false,
    @Serializable(with = FlexibleStringSerializer::class) val amount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val reference: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val idempotencyKey: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val channel: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val sourceBalanceAfter: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val destinationBalanceAfter: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val createdAt: String? = null,
)

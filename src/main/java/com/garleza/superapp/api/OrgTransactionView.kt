package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * One transaction row as seen from an organization. Every field is optional and
 * decoded leniently through [FlexibleStringSerializer].
 */
@Serializable
data class OrgTransactionView(
    @Serializable(FlexibleStringSerializer::class) val receiptNumber: String? = null,
    @Serializable(FlexibleStringSerializer::class) val correlationId: String? = null,
    @Serializable(FlexibleStringSerializer::class) val activityLabel: String? = null,
    @Serializable(FlexibleStringSerializer::class) val direction: String? = null,
    @Serializable(FlexibleStringSerializer::class) val transactionType: String? = null,
    @Serializable(FlexibleStringSerializer::class) val affectedUnitId: String? = null,
    @Serializable(FlexibleStringSerializer::class) val affectedUnitName: String? = null,
    @Serializable(FlexibleStringSerializer::class) val affectedUnitCode: String? = null,
    @Serializable(FlexibleStringSerializer::class) val affectedUnitType: String? = null,
    @Serializable(FlexibleStringSerializer::class) val grossAmount: String? = null,
    @Serializable(FlexibleStringSerializer::class) val commission: String? = null,
    @Serializable(FlexibleStringSerializer::class) val netAmount: String? = null,
    @Serializable(FlexibleStringSerializer::class) val currency: String? = null,
    @Serializable(FlexibleStringSerializer::class) val floatBalanceBefore: String? = null,
    @Serializable(FlexibleStringSerializer::class) val floatBalanceAfter: String? = null,
    @Serializable(FlexibleStringSerializer::class) val counterpartyLabel: String? = null,
    @Serializable(FlexibleStringSerializer::class) val counterpartyRef: String? = null,
    @Serializable(FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(FlexibleStringSerializer::class) val statusMessage: String? = null,
    @Serializable(FlexibleStringSerializer::class) val createdAt: String? = null,
    @Serializable(FlexibleStringSerializer::class) val completedAt: String? = null,
    @Serializable(FlexibleStringSerializer::class) val reference: String? = null,
    @Serializable(FlexibleStringSerializer::class) val externalRef: String? = null,
    @Serializable(FlexibleStringSerializer::class) val description: String? = null,
    @Serializable(FlexibleStringSerializer::class) val channel: String? = null,
)

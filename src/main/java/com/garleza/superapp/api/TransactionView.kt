package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Transaction record.
 *
 * Every field is optional and read through [FlexibleStringSerializer].
 * Identity fields:
 * - [instructionId] — payment instruction identifier
 * - [correlationId] — identifier grouping related operations
 * - [lifecycleStatus] — business flow lifecycle stage
 */
@Serializable
data class TransactionView(
    @Serializable(with = FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val type: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val direction: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val amount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val reference: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val description: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val timestamp: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val balanceAfter: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val receiptNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val payeeShortcode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val payeeTill: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val merchantName: String? = null,
    /** Payment instruction identifier. */
    @Serializable(with = FlexibleStringSerializer::class) val instructionId: String? = null,
    /** Correlation ID linking related operations. */
    @Serializable(with = FlexibleStringSerializer::class) val correlationId: String? = null,
    /** Business-flow lifecycle status. */
    @Serializable(with = FlexibleStringSerializer::class) val lifecycleStatus: String? = null
)

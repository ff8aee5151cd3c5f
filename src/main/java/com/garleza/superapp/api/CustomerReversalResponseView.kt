/*
 * Holds a customer reversal record for kotlinx.serialization, with each field typed as an optional
 * string.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a key missing from the input leaves that property null
 * instead of failing decoding. Each property is read and written through FlexibleStringSerializer.
 * Amounts, currencies, timestamps and identifiers are all kept as String values, such as
 * reversedAmount and approvedAt, so any parsing into numbers or dates is left to the code that
 * uses this class.
 */
@Serializable
data class CustomerReversalResponseView(
    @Serializable(with = FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val originalTransactionId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val originalReceiptNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val reversalTransactionId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val reversalReceiptNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val reasonCode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val narrative: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val createdBy: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val approvedBy: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val approvedAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val executedAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val correlationId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val idempotencyKey: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val createdAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val updatedAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val reversedAmount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val currency: String? = null,
)

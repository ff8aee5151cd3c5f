/*
 * Holds a payment operation's outcome as decoded by kotlinx.serialization: identifiers, money
 * figures, fee quote data, currency, reference, receipt number and message, all as nullable
 * strings read through FlexibleStringSerializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so kotlinx.serialization treats each key as optional and a
 * response with any subset of them still decodes. Amounts and fees stay strings, so callers must
 * parse them before doing arithmetic.
 */
@Serializable
data class PaymentOperationResultView(
    @Serializable(with = FlexibleStringSerializer::class) val transactionId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val holdId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val amount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val fee: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val payeeFee: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val totalAmount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val netAmount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val feeQuoteId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val feeQuoteFingerprint: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val reference: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val receiptNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val message: String? = null,
)

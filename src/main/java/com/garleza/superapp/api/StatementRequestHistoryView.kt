/*
 * Holds one statement request history record as nine nullable text fields that
 * kotlinx.serialization can encode and decode.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a payload that omits a key still decodes, and each value
 * goes through FlexibleStringSerializer; dates and the fee amount stay unparsed strings.
 */
@Serializable
data class StatementRequestHistoryView(
    @Serializable(with = FlexibleStringSerializer::class) val feeReceiptNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val requestReference: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val accountNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val fromDate: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val toDate: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val feeAmount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val requestedAt: String? = null
)

/*
 * Holds one loan repayment record decoded with kotlinx.serialization, keeping every field,
 * including money amounts and dates, as an optional string read through FlexibleStringSerializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so a payload that omits any key still decodes and leaves that
 * property null. The class does not check that amount equals principal plus interest, fees and
 * penalties. It also never parses the amount, date or status strings, so callers must convert them
 * and handle null themselves.
 */
@Serializable
data class LoanRepaymentView(
    @Serializable(with = FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val localLoanId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val fineractTransactionId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val transactionReference: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val amount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val principalAmount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val interestAmount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val feesAmount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val penaltiesAmount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val paymentDate: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val paymentChannel: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val externalReference: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val notes: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val recordedBy: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val createdAt: String? = null
)

/*
 * Holds the outcome of an agent transaction as decoded with kotlinx.serialization. Every property
 * is nullable and defaults to null, so a key missing from the payload decodes to null instead of
 * failing with a missing-field error. The class holds only data, with no checks or derived values.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Each text and amount field goes through FlexibleStringSerializer, and the duplicate flag goes
 * through FlexibleBooleanSerializer, in place of the built-in serializers. How raw JSON values are
 * accepted is therefore decided by those two classes. Amounts such as fee, totalDebit and
 * netAmount stay strings, so callers must parse them before doing arithmetic.
 */
@Serializable
data class AgentTransactionResultView(
    @Serializable(with = FlexibleStringSerializer::class) val receiptNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val transactionReference: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val transactionType: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val agentCode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val agentName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val customerMsisdn: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val amount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val fee: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val payeeFee: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val totalDebit: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val netAmount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val feeQuoteId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val feeQuoteFingerprint: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val agentCommission: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val customerNewBalance: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val agentNewFloatBalance: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val transactionTimestamp: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val notes: String? = null,
    @Serializable(with = FlexibleBooleanSerializer::class) val duplicate: Boolean? = null,
)

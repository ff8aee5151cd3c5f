/*
 * Carries sixteen optional text fields describing a withdrawal quote, decoded and encoded through
 * kotlinx.serialization. Each field uses FlexibleStringSerializer instead of the default String
 * serializer, and all values, amounts included, stay as strings, so any numeric parsing or
 * arithmetic is left to callers. There is no shared state and no required call order; this is a
 * plain immutable value holder.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a payload missing any of these keys still decodes, and the
 * missing field reads as null. Callers must therefore handle null for every field.
 */
@Serializable
data class AgentWithdrawQuoteView(
    @Serializable(with = FlexibleStringSerializer::class) val agentCode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val agentName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val agentMsisdn: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val amount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val fee: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val payeeFee: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val totalDebit: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val netCredit: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val customerBalance: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val walletId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val quoteId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val quoteFingerprint: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val feeBearer: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val valueTime: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val expiresAt: String? = null,
)

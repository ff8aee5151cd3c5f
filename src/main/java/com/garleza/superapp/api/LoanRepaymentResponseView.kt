/*
 * Holds a loan repayment response as a kotlinx.serialization data class, so a decoded payload can
 * be read field by field.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * All eleven properties default to null, so a key missing from the payload decodes as null instead
 * of failing. The ten string fields and the duplicate flag are read through the named flexible
 * serializers rather than the default ones.
 */
@Serializable
data class LoanRepaymentResponseView(
    @Serializable(with = FlexibleStringSerializer::class)
    val walletTxnId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val receiptNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val customerRef: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val loanRef: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val amount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val idempotencyKey: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val correlationId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val createdAt: String? = null,
    @Serializable(with = FlexibleBooleanSerializer::class)
    val duplicate: Boolean? = null
)

/*
 * Holds one loan record as decoded by kotlinx.serialization: identifiers, lifecycle status fields,
 * requested and approved amounts, timestamps and outstanding balances. Every property is nullable
 * and defaults to null, so a payload that leaves out any key still decodes, and the missing value
 * reads as null. Each property is routed through one of three custom serializers, for strings,
 * booleans or ints, instead of the built-in ones. Amounts, balances and timestamps are typed as
 * String, so no numeric or date parsing happens in this class.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Three identifier properties sit side by side, loanId, localLoanId and fineractLoanId, and none
 * is required, so a caller cannot count on any one of them being set. Any code that does
 * arithmetic on the amount or outstanding fields must parse those strings first and must handle
 * null. Being a data class, two views with equal fields compare equal, and copy can change single
 * fields.
 */
@Serializable
data class CustomerLoanView(
    @Serializable(with = FlexibleStringSerializer::class)
    val loanId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val localLoanId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val fineractLoanId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val source: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val stage: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val productFamily: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val customerSegment: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val integrationState: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val disbursementStatus: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val recoveryStatus: String? = null,
    @Serializable(with = FlexibleBooleanSerializer::class)
    val openExposure: Boolean? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val productId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val productName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val requestedAmount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val approvedAmount: String? = null,
    @Serializable(with = FlexibleIntSerializer::class)
    val termMonths: Int? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val reference: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val lastErrorMessage: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val submittedAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val decidedAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val disbursedAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val closedAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val updatedAt: String? = null,

    @Serializable(with = FlexibleStringSerializer::class)
    val principalOutstanding: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val interestOutstanding: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val feeOutstanding: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val penaltyOutstanding: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val totalOutstanding: String? = null
)

/*
 * Holds one loan's state as decoded from serialized data: identifiers, product and customer
 * classification, lifecycle status and stage, amounts, timestamps and outstanding balances. The
 * class is a passive holder with only data-class members, so callers read fields directly and must
 * handle any absent value themselves.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a payload missing any key still decodes and that field reads
 * as null. Each string property goes through FlexibleStringSerializer, and termMonths through
 * FlexibleIntSerializer, instead of the default serializers. Money, rates and timestamps stay
 * strings, so callers must parse them before doing arithmetic or comparison.
 */
@Serializable
data class LoanSnapshotView(
    @Serializable(with = FlexibleStringSerializer::class) val loanId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val fineractLoanId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val referenceNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val productName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val productFamily: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val customerSegment: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val stage: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val principal: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val approvedPrincipal: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val interestRate: String? = null,
    @Serializable(with = FlexibleIntSerializer::class) val termMonths: Int? = null,
    @Serializable(with = FlexibleStringSerializer::class) val decisionReason: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val lastErrorMessage: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val submittedAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val updatedAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val disbursedAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val principalOutstanding: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val interestOutstanding: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val feeOutstanding: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val penaltyOutstanding: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val totalOutstanding: String? = null,
)

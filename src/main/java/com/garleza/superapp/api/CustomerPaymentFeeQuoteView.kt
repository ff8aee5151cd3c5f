/*
 * Holds a customer payment fee quote as a kotlinx.serialization data class whose nineteen
 * properties are all nullable strings, each encoded and decoded through FlexibleStringSerializer.
 * Nothing here computes or checks values, so any relation among the fields is left to the code
 * that reads them.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a payload missing any of these keys still decodes, with that
 * property read as null, and an instance with all properties null is a valid result. Fields such
 * as principal and totalDebit are kept as strings, so callers must parse them before doing any
 * arithmetic.
 */
@Serializable
data class CustomerPaymentFeeQuoteView(
    @Serializable(with = FlexibleStringSerializer::class) val quoteId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val quoteFingerprint: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val flowType: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val destinationType: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val principal: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val payerFee: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val payeeFee: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val totalDebit: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val netCredit: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val feeBearer: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val payerProfileId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val payerProfileVersion: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val payerBandId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val payeeProfileId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val payeeProfileVersion: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val payeeBandId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val valueTime: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val expiresAt: String? = null
)

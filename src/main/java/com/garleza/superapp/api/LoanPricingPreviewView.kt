/*
 * Holds a loan pricing preview for kotlinx.serialization, keeping every value as an optional
 * string.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * All six fields default to null, so absent keys decode without error, and each field uses
 * FlexibleStringSerializer instead of the default String serializer.
 */
@Serializable
data class LoanPricingPreviewView(
    @Serializable(with = FlexibleStringSerializer::class) val pricingModel: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val interestRatePercent: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val feeFlat: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val accessFeeFlat: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val dailyFeeFlat: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val currency: String? = null,
)

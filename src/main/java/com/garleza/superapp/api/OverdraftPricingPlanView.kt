package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Nested overdraft pricing plan. Every field is optional and defaults to null.
 */
@Serializable
data class OverdraftPricingPlanView(
    @Serializable(FlexibleStringSerializer::class)
    val pricingModel: String? = null,
    @Serializable(FlexibleStringSerializer::class)
    val accessFeeFlat: String? = null,
    @Serializable(FlexibleStringSerializer::class)
    val dailyFeeFlat: String? = null,
    @Serializable(FlexibleStringSerializer::class)
    val dailyInterestRatePercent: String? = null,
    @Serializable(FlexibleStringSerializer::class)
    val interestCapPercent: String? = null,
    @Serializable(FlexibleIntSerializer::class)
    val graceDays: Int? = null,
    @Serializable(FlexibleStringSerializer::class)
    val recoveryOrder: String? = null,
    @Serializable(FlexibleStringSerializer::class)
    val currency: String? = null,
)

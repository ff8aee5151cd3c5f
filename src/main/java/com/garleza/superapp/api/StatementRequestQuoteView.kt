/*
 * Serializable model of a quote with fee, balance and eligibility fields, each decoded by a custom
 * flexible serializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Null defaults let absent keys decode as null rather than failing.
 */
@Serializable
data class StatementRequestQuoteView(
    @Serializable(FlexibleStringSerializer::class) val accountNumber: String? = null,
    @Serializable(FlexibleStringSerializer::class) val currency: String? = null,
    @Serializable(FlexibleStringSerializer::class) val feeAmount: String? = null,
    @Serializable(FlexibleStringSerializer::class) val availableBalance: String? = null,
    @Serializable(FlexibleBooleanSerializer::class) val canRequest: Boolean? = null,
    @Serializable(FlexibleStringSerializer::class) val reason: String? = null,
)

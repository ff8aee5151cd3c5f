/*
 * Holds an account balance as five nullable strings, each read and written through
 * FlexibleStringSerializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so input missing any of these keys still decodes instead of
 * failing.
 */
@Serializable
data class BalanceView(
    @Serializable(FlexibleStringSerializer::class) val currentBalance: String? = null,
    @Serializable(FlexibleStringSerializer::class) val availableBalance: String? = null,
    @Serializable(FlexibleStringSerializer::class) val reservedAmount: String? = null,
    @Serializable(FlexibleStringSerializer::class) val currency: String? = null,
    @Serializable(FlexibleStringSerializer::class) val accountNumber: String? = null
)

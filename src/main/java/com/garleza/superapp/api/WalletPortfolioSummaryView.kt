/*
 * Holds a wallet portfolio summary decoded with kotlinx.serialization, keeping every field,
 * amounts and dates included, as a nullable string read through FlexibleStringSerializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so a payload that omits a key still decodes and that value stays
 * null instead of failing.
 */
@Serializable
data class WalletPortfolioSummaryView(
    @Serializable(with = FlexibleStringSerializer::class)
    val totalBalance: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val activeWallets: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val moneyIn: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val moneyOut: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val fromDate: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val toDate: String? = null,
)

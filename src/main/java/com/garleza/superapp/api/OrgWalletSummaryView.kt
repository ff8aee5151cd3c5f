/*
 * Holds a decoded wallet summary: balance totals and currency as optional strings, read through
 * FlexibleStringSerializer, alongside unit balance and transaction lists.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode a payload that lacks any key,
 * yielding null text fields or empty lists.
 */
@Serializable
data class OrgWalletSummaryView(
    @Serializable(with = FlexibleStringSerializer::class)
    val openingBalance: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val closingBalance: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val totalInflow: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val totalOutflow: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val netChange: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val currency: String? = null,
    val unitBalances: List<OrgUnitWalletBalanceView> = emptyList(),
    val transactions: List<OrgWalletTransactionView> = emptyList(),
)

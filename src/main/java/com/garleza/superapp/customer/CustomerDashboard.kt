/*
 * Bundles the data for one customer dashboard: wallet, balance and transactions are required,
 * while every other section defaults to an empty list, a default KPI summary or a null profile.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.BalanceView
import com.garleza.superapp.api.FavoriteBillerView
import com.garleza.superapp.api.OrganizationSummaryView
import com.garleza.superapp.api.ProductBalanceView
import com.garleza.superapp.api.TransactionView
import com.garleza.superapp.api.WalletView

/**
 * As a data class, copy() lets callers fill optional sections one at a time, and equality compares
 * all fourteen fields.
 */
data class CustomerDashboard(
    val wallet: WalletView,
    val balance: BalanceView,
    val transactions: List<TransactionView>,
    val balances: List<DashboardBalanceItem> = emptyList(),
    val productBalances: List<ProductBalanceView> = emptyList(),
    val kpiSummary: DashboardKpiSummary = DashboardKpiSummary(),
    val walletChips: List<DashboardWalletChip> = emptyList(),
    val favorites: List<DashboardFavorite> = emptyList(),
    val recipientSuggestions: List<DashboardRecipientSuggestion> = emptyList(),
    val availableBillers: List<OrganizationSummaryView> = emptyList(),
    val recentBillers: List<FavoriteBillerView> = emptyList(),
    val upcomingObligations: List<DashboardUpcomingObligation> = emptyList(),
    val hotDeals: List<DashboardHotDeal> = emptyList(),
    val profile: DashboardCustomerProfile? = null
)

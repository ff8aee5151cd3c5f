/*
 * Bundles the optional extra sections of a customer dashboard into one immutable value. Every
 * field defaults to null or an empty list, so an instance can be built with only the sections that
 * are available.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.FavoriteBillerView
import com.garleza.superapp.api.OrganizationSummaryView
import com.garleza.superapp.api.ProductBalanceView

data class CustomerDashboardSupplementary(
    val kpiSummary: DashboardKpiSummary? = null,
    val walletChips: List<DashboardWalletChip> = emptyList(),
    val productBalances: List<ProductBalanceView> = emptyList(),
    val favorites: List<DashboardFavorite> = emptyList(),
    val recipientSuggestions: List<DashboardRecipientSuggestion> = emptyList(),
    val availableBillers: List<OrganizationSummaryView> = emptyList(),
    val recentBillers: List<FavoriteBillerView> = emptyList(),
    val upcomingObligations: List<DashboardUpcomingObligation> = emptyList(),
    val hotDeals: List<DashboardHotDeal> = emptyList(),
    val profile: DashboardCustomerProfile? = null,
)

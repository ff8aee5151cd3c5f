/*
 * Assembles the supplementary dashboard data, running most inputs through a normalize helper and
 * passing productBalances and availableBillers in unchanged. favoriteBillers feeds both favorites
 * and recentBillers, and beneficiaries feeds both favorites and recipientSuggestions.
 * baseDashboard provides the balance, wallet and transactions that the KPI, wallet-chip and
 * favorites helpers combine with the new fragments. Each field is computed independently, so their
 * order carries no dependency.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.BeneficiaryView
import com.garleza.superapp.api.CustomerOnboardingProfileView
import com.garleza.superapp.api.FavoriteBillerView
import com.garleza.superapp.api.OrganizationSummaryView
import com.garleza.superapp.api.ProductBalanceView
import com.garleza.superapp.api.ProductDealView
import com.garleza.superapp.api.RecurringPaymentView
import com.garleza.superapp.api.ReminderView
import com.garleza.superapp.api.WalletPortfolioSummaryView
import com.garleza.superapp.api.WalletSummaryView

/**
 * Builds [CustomerDashboardSupplementary] from API fragments.
 */
internal fun CustomerDashboardRepository.buildSupplementary(
    portfolio: WalletPortfolioSummaryView?,
    walletSummaries: List<WalletSummaryView>?,
    productBalances: List<ProductBalanceView>,
    beneficiaries: List<BeneficiaryView>,
    favoriteBillers: List<FavoriteBillerView>,
    baseDashboard: CustomerDashboard,
    availableBillers: List<OrganizationSummaryView>,
    recurringPayments: List<RecurringPaymentView>,
    reminders: List<ReminderView>,
    hotDeals: List<ProductDealView>,
    customerProfile: CustomerOnboardingProfileView?,
): CustomerDashboardSupplementary = CustomerDashboardSupplementary(
    kpiSummary = portfolio?.let {
        // Runs only for a non-null portfolio; with a null portfolio, kpiSummary itself is null
        // rather than an empty summary.
        normalizeKpiSummary(
            balance = baseDashboard.balance,
            wallet = baseDashboard.wallet,
            transactions = baseDashboard.transactions,
            portfolio = it,
        )
    },
    walletChips = walletSummaries?.let {
        // A null walletSummaries list yields an empty chip list, unlike kpiSummary, which stays
        // null in that case.
        normalizeWalletChips(it, baseDashboard.wallet, baseDashboard.balance)
    } ?: emptyList(),
    productBalances = productBalances,
    favorites = normalizeFavorites(beneficiaries, favoriteBillers, baseDashboard.transactions),
    recipientSuggestions = normalizeRecipientSuggestions(beneficiaries),
    availableBillers = availableBillers,
    recentBillers = favoriteBillers,
    upcomingObligations = normalizeUpcomingObligations(recurringPayments, reminders),
    hotDeals = normalizeHotDeals(hotDeals),
    profile = normalizeCustomerProfile(customerProfile),
)

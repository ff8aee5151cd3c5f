/*
 * Fetches supplementary dashboard data and merges it into the current dashboard state. The merge
 * is skipped when another load has taken over. A null locale becomes "en-ZA". A failed fetch is
 * silently ignored, so the state is left unchanged.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository

internal suspend fun loadSupplementaryDashboard(
    repository: CustomerDashboardRepository,
    coreDashboard: CustomerDashboard,
    localeCode: String?,
    loadId: String,
    activeDashboardLoadIdState: MutableState<String>,
    dashboardState: MutableState<CustomerDashboard?>
) {
    runCatching { repository.loadSupplementary(coreDashboard, localeCode ?: "en-ZA") }.onSuccess { supplementary ->
        // Drop results of a load that has since been superseded
        if (activeDashboardLoadIdState.value != loadId) return
        // If the dashboard state was cleared while the fetch ran, nothing is merged.
        val current = dashboardState.value ?: return
        // Each list replaces its current value only when non-empty, and each nullable field only
        // when non-null. For example, empty hotDeals and a null profile keep the existing ones, so
        // a partial response cannot blank a section. Fields not named keep their values through
        // copy.
        dashboardState.value =
            current.copy(
                productBalances = supplementary.productBalances.ifEmpty { current.productBalances },
                kpiSummary = supplementary.kpiSummary ?: current.kpiSummary,
                walletChips = supplementary.walletChips.ifEmpty { current.walletChips },
                favorites = supplementary.favorites.ifEmpty { current.favorites },
                recipientSuggestions = supplementary.recipientSuggestions.ifEmpty { current.recipientSuggestions },
                availableBillers = supplementary.availableBillers.ifEmpty { current.availableBillers },
                recentBillers = supplementary.recentBillers.ifEmpty { current.recentBillers },
                upcomingObligations = supplementary.upcomingObligations.ifEmpty { current.upcomingObligations },
                hotDeals = supplementary.hotDeals.ifEmpty { current.hotDeals },
                profile = supplementary.profile ?: current.profile
            )
    }
}

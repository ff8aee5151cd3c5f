/*
 * Loads the extra customer dashboard data by starting independent repository fetches concurrently
 * in one coroutine scope, waiting for all of them, then assembling the result on the Default
 * dispatcher. Organization mode skips this fan-out and takes its own path. All fetches are
 * children of coroutineScope, so a failure in any one cancels the others and is rethrown to the
 * caller.
 */
package com.garleza.superapp.customer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

internal suspend fun CustomerDashboardRepository.loadSupplementarySuspendImpl(
    baseDashboard: CustomerDashboard,
    locale: String,
): CustomerDashboardSupplementary {
    return coroutineScope {
        // Returning here, before any async starts, means none of the customer fetches run in
        // organization mode.
        if (organizationMode) {
            return@coroutineScope loadOrganizationSupplementary(baseDashboard)
        }
        // Wallets and portfolio are only fetched when the base dashboard has no wallet chips yet
        val needsWalletBootstrap = baseDashboard.walletChips.isEmpty()
        // When chips already exist, both deferreds stay null, so buildSupplementary receives null
        // wallet summaries and a null portfolio.
        val walletsDeferred = if (needsWalletBootstrap) async { loadWallets() } else null
        val portfolioDeferred = if (needsWalletBootstrap) async { loadPortfolioSummary() } else null
        val beneficiariesDeferred = async { beneficiariesDeferred() }
        val favoriteBillersDeferred = async { favoriteBillersDeferred() }
        val availableBillersDeferred = async { availableBillersDeferred() }
        val recurringDeferred = async { loadRecurringPayments() }
        val remindersDeferred = async { loadPaymentReminders() }
        val hotDealsDeferred = async { hotDealsDeferred(locale) }
        val productBalancesDeferred = async { loadProductBalances() }
        val profileDeferred = async { loadCustomerProfile() }

        // Every fetch is already running, so this await order does not serialize them; total wait
        // is roughly the slowest fetch.
        val beneficiaries = beneficiariesDeferred.await()
        val walletSummaries = walletsDeferred?.await()
        val portfolio = portfolioDeferred?.await()
        val favoriteBillers = favoriteBillersDeferred.await()
        val availableBillers = availableBillersDeferred.await()
        val recurringPayments = recurringDeferred.await()
        val reminders = remindersDeferred.await()
        val hotDeals = hotDealsDeferred.await()
        val productBalances = productBalancesDeferred.await()
        val profile = profileDeferred.await()

        // Only the assembly of already-fetched results runs on Default, off the caller's
        // dispatcher.
        withContext(Dispatchers.Default) {
            buildSupplementary(
                portfolio = portfolio,
                walletSummaries = walletSummaries,
                productBalances = productBalances,
                beneficiaries = beneficiaries,
                favoriteBillers = favoriteBillers,
                baseDashboard = baseDashboard,
                availableBillers = availableBillers,
                recurringPayments = recurringPayments,
                reminders = reminders,
                hotDeals = hotDeals,
                customerProfile = profile,
            )
        }
    }
}

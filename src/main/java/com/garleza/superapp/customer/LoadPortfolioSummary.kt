/*
 * Runs walletPortfolioSummary through optionalApiCall, with null as its first argument; the result
 * may be null.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.WalletPortfolioSummaryView

suspend fun CustomerDashboardRepository.loadPortfolioSummary(): WalletPortfolioSummaryView? {
    return optionalApiCall(null) { walletPortfolioSummary() }
}

/*
 * Fetches the wallet portfolio summary straight from the API, without optionalApiCall's fallback.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.WalletPortfolioSummaryView

internal suspend fun CustomerDashboardRepository.walletPortfolioSummary(): WalletPortfolioSummaryView? = api.getWalletPortfolioSummary()

/*
 * Fetches wallet summaries from the repository's api through optionalApiCall.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.WalletSummaryView

internal suspend fun CustomerDashboardRepository.loadWallets(): List<WalletSummaryView> {
    // An empty list is passed as optionalApiCall's first argument.
    return optionalApiCall(emptyList()) { api.getWallets() }
}

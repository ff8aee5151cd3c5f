/*
 * Fetches the organization wallet summary through optionalValue, passing limit 50.
 */
package com.garleza.superapp.business

import com.garleza.superapp.api.OrgWalletSummaryView

internal suspend fun BusinessDashboardRepository.loadWalletSummaryDeferred(): OrgWalletSummaryView? {
    return optionalValue { api.getOrgWalletSummary(limit = 50) }
}

/*
 * Fetches the organization wallet summary with the limit fixed at 25.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.OrgWalletSummaryView

internal suspend fun CustomerDashboardRepository.loadOrgWalletSummary(): OrgWalletSummaryView =
    api.getOrgWalletSummary(limit = 25)

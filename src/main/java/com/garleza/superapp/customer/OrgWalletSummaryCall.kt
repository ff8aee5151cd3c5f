/*
 * Asks the API for the organization wallet summary, always with limit 10.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.OrgWalletSummaryView

internal suspend fun CustomerDashboardRepository.orgWalletSummary(): OrgWalletSummaryView =
    api.getOrgWalletSummary(limit = 10)

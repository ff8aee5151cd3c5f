/*
 * Wraps orgWalletSummary in optionalApiCall with null as default, hence the nullable result.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.OrgWalletSummaryView

internal suspend fun CustomerDashboardRepository.fetchOrgWalletSummary(): OrgWalletSummaryView? =
    optionalApiCall(null) { orgWalletSummary() }

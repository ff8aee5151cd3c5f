/*
 * Wraps fetchPendingPayoutBatches in optionalApiCall, giving an empty list as its default.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.OrganizationPayoutBatchView

internal suspend fun CustomerDashboardRepository.fetchOrgPayouts(): List<OrganizationPayoutBatchView> =
    optionalApiCall(emptyList()) { fetchPendingPayoutBatches() }

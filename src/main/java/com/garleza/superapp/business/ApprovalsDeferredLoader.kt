/*
 * Wraps the pending-approval payout batch load in optionalList and returns its list.
 */
package com.garleza.superapp.business

import com.garleza.superapp.api.OrganizationPayoutBatchView

suspend fun BusinessDashboardRepository.approvalsDeferredLoader(): List<OrganizationPayoutBatchView> =
    optionalList { approvalsBatchesLoader() }

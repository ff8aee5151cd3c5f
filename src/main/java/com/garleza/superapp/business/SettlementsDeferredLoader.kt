/*
 * Passes the settlement batch load, which unwraps a paged API response, through optionalList.
 */
package com.garleza.superapp.business

import com.garleza.superapp.api.OrganizationSettlementBatchView

suspend fun BusinessDashboardRepository.settlementsDeferredLoader(): List<OrganizationSettlementBatchView> =
    optionalList { settlementsBatchesLoader() }

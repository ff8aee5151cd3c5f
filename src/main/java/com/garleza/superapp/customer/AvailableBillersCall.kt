/*
 * Extension that delegates the available-biller list to loadAvailableBillers.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.OrganizationSummaryView

internal suspend fun CustomerDashboardRepository.availableBillers(): List<OrganizationSummaryView> =
    loadAvailableBillers()

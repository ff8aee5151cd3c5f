package com.garleza.superapp.customer

import com.garleza.superapp.api.OrganizationSummaryView

// Falls back to an empty list when the optional call fails.
internal suspend fun CustomerDashboardRepository.availableBillersDeferred(): List<OrganizationSummaryView> = optionalApiCall(emptyList()) {
    // An empty result can mean a failed call or no billers; callers cannot tell which.
    loadAvailableBillers()
}

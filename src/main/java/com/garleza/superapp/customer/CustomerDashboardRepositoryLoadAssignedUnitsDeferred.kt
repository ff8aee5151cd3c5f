/*
 * Loads assigned units through optionalApiCall, with an empty list as the fallback value.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.OrganizationUnitView

internal suspend fun CustomerDashboardRepository.loadAssignedUnitsDeferred(): List<OrganizationUnitView> =
    optionalApiCall(emptyList()) { loadAssignedUnits() }

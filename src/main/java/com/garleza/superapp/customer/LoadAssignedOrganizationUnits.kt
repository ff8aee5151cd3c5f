/*
 * Runs the units fetch through optionalApiCall and passes emptyList() as its other argument.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.OrganizationUnitView

internal suspend fun CustomerDashboardRepository.loadAssignedOrganizationUnits(): List<OrganizationUnitView> =
    optionalApiCall(emptyList()) { fetchAssignedOrganizationUnits() }

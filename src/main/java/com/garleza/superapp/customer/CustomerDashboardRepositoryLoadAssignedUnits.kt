/*
 * Returns the assigned organization units exactly as the API call yields them.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.OrganizationUnitView

internal suspend fun CustomerDashboardRepository.loadAssignedUnits(): List<OrganizationUnitView> =
    api.listAssignedOrganizationUnits()

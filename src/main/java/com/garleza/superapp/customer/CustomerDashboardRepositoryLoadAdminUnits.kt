/*
 * Fetches an organization's units through the admin listing call, with fixed arguments 0 and 200.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.OrganizationUnitView

internal suspend fun CustomerDashboardRepository.loadAdminUnits(organizationId: Int): List<OrganizationUnitView> =
    api.listOrganizationUnitsAdmin(organizationId, 0, 200)

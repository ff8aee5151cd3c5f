package com.garleza.superapp.business

import com.garleza.superapp.api.OrganizationSummaryView
import com.garleza.superapp.api.OrganizationUnitView
import kotlinx.coroutines.Deferred

internal suspend fun BusinessDashboardRepository.loadUnitsDeferred(
    organizationDeferred: Deferred<OrganizationSummaryView?>,
): List<OrganizationUnitView> {
    // Units assigned to the user take precedence; the organization-wide list is only a fallback.
    val assignedUnits = optionalList { api.listAssignedOrganizationUnits() }
    if (assignedUnits.isNotEmpty()) return assignedUnits
    // The organization is awaited only when no units are assigned; a missing organization or id
    // yields an empty list.
    val organizationId = organizationDeferred.await()?.id ?: return emptyList()
    return optionalList { api.listOrganizationUnitsAdmin(organizationId, 0, 200) }
}

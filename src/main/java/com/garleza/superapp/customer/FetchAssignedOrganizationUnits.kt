/*
 * Returns the API's assigned organization units result unchanged.
 */
package com.garleza.superapp.customer

internal suspend fun CustomerDashboardRepository.fetchAssignedOrganizationUnits() =
    api.listAssignedOrganizationUnits()

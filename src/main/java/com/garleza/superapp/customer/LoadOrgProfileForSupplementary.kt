/*
 * Runs the supplementary profile fetch through optionalApiCall and passes null as its other
 * argument.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.OrganizationProfileView

internal suspend fun CustomerDashboardRepository.loadOrgProfileForSupplementary(): OrganizationProfileView? =
    optionalApiCall(null) { fetchOrgProfileForSupplementary() }

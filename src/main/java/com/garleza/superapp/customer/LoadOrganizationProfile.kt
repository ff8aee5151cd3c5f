/*
 * Runs the own-profile fetch through optionalApiCall with null as its other argument, so the
 * result type is nullable.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.OrganizationProfileView

internal suspend fun CustomerDashboardRepository.loadOrganizationProfile(): OrganizationProfileView? =
    optionalApiCall(null) { fetchMyOrganizationProfile() }

/*
 * Returns the API's own organization profile result unchanged.
 */
package com.garleza.superapp.customer

internal suspend fun CustomerDashboardRepository.fetchMyOrganizationProfile() =
    api.getMyOrganizationProfile()

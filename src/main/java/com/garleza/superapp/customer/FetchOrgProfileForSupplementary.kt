/*
 * Makes the same getMyOrganizationProfile call, used on the supplementary path.
 */
package com.garleza.superapp.customer

internal suspend fun CustomerDashboardRepository.fetchOrgProfileForSupplementary() =
    api.getMyOrganizationProfile()

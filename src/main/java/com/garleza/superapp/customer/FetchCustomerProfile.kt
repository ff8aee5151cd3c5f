/*
 * Returns the customer profile straight from the repository's api, possibly null.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.CustomerOnboardingProfileView

suspend fun CustomerDashboardRepository.fetchCustomerProfile(): CustomerOnboardingProfileView? {
    return api.getMyCustomerProfile()
}

/*
 * Runs fetchCustomerProfile through optionalApiCall, with null as optionalApiCall's first
 * argument.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.CustomerOnboardingProfileView

suspend fun CustomerDashboardRepository.loadCustomerProfile(): CustomerOnboardingProfileView? {
    return optionalApiCall(null) { fetchCustomerProfile() }
}

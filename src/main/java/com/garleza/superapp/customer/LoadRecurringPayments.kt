/*
 * Runs fetchRecurringPayments through optionalApiCall, with an empty list as its first argument.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.RecurringPaymentView

suspend fun CustomerDashboardRepository.loadRecurringPayments(): List<RecurringPaymentView> {
    return optionalApiCall(emptyList()) { fetchRecurringPayments() }
}

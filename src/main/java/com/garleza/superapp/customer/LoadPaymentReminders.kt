/*
 * Runs fetchPaymentReminders through optionalApiCall, with an empty list as its first argument.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.ReminderView

suspend fun CustomerDashboardRepository.loadPaymentReminders(): List<ReminderView> {
    return optionalApiCall(emptyList()) { fetchPaymentReminders() }
}

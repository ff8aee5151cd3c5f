/*
 * Returns the payment reminders list straight from the repository's api.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.ReminderView

suspend fun CustomerDashboardRepository.fetchPaymentReminders(): List<ReminderView> {
    return api.getPaymentReminders()
}

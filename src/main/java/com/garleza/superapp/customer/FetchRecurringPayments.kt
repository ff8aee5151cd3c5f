/*
 * Returns the recurring payments list straight from the repository's api.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.RecurringPaymentView

suspend fun CustomerDashboardRepository.fetchRecurringPayments(): List<RecurringPaymentView> {
    return api.getRecurringPayments()
}

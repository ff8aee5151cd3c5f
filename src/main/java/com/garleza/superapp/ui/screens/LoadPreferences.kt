/*
 * Loads notification preferences from the repository; an exception comes back as a failed Result,
 * so callers must check it.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.api.NotificationPreferencesView
import com.garleza.superapp.customer.CustomerDashboardRepository

suspend fun loadPreferences(repository: CustomerDashboardRepository): Result<NotificationPreferencesView> {
    return runCatching { repository.getMyPreferences() }
}

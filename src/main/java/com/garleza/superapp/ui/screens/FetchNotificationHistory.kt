/*
 * Fetches the first page of up to 50 backend notifications and merges them into the stored and
 * displayed history.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.notifications.InAppNotification
import com.garleza.superapp.notifications.InAppNotificationsStore

internal suspend fun fetchNotificationHistory(
    dashboardRepository: CustomerDashboardRepository,
    notificationsStore: InAppNotificationsStore,
    notifications: MutableState<List<InAppNotification>>
) {
    // Any failure in the request falls back to an empty list, so the merge still runs.
    val backendNotifications = runCatching {
        dashboardRepository.getMyNotifications(0, 50).items
    }.getOrDefault(emptyList())

    mergeNotificationHistory(
        notificationsStore,
        notifications,
        backendNotifications
    )
}

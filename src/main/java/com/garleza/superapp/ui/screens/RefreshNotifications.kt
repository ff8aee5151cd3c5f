/*
 * Refreshes in-app notifications on the IO dispatcher and publishes them to Compose state. If the
 * first notification is a transaction, it then reloads the dashboard. The state is updated before
 * the dashboard load starts, so the list shows even if that load suspends for a long time.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.notifications.InAppNotification
import com.garleza.superapp.notifications.InAppNotificationsStore
import com.garleza.superapp.notifications.NotificationCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun refreshNotifications(
    loadDashboard: suspend (
        surface: TelemetrySurface?,
        forceRefreshKey: String?,
        localShopReceiptSearchJson: String?,
    ) -> Unit,
    notificationsStore: InAppNotificationsStore,
    notifications: MutableState<List<InAppNotification>>,
) {
    val latestNotifications = withContext(Dispatchers.IO) {
        notificationsStore.refresh()
    }
    notifications.value = latestNotifications
    // Only the first entry is checked; an empty list gives null and skips the reload.
    val newest = latestNotifications.firstOrNull()
    if (newest != null && newest.category == NotificationCategory.TRANSACTION) {
        loadDashboard(null, null, null)
    }
}

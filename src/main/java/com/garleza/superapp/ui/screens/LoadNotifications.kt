/*
 * Reads the stored in-app notifications on the IO dispatcher. It then publishes the list to the
 * Compose state once withContext returns to the caller's context.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.notifications.InAppNotification
import com.garleza.superapp.notifications.InAppNotificationsStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadNotifications(
    notificationsStore: InAppNotificationsStore,
    notifications: MutableState<List<InAppNotification>>,
) {
    notifications.value = withContext(Dispatchers.IO) {
        notificationsStore.load()
    }
}

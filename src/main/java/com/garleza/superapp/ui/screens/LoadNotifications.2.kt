package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.notifications.InAppNotification
import com.garleza.superapp.notifications.InAppNotificationsStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun loadNotifications(
    notificationsStore: InAppNotificationsStore,
    notifications: MutableState<List<InAppNotification>>
) {
    // The store is read off the main thread; the result is assigned after returning to the
    // caller's dispatcher.
    notifications.value = withContext(Dispatchers.IO) {
        notificationsStore.load()
    }
}

/*
 * Empties in-app notifications in both the notifications store and the Compose state holder, so
 * the stored list and the displayed list are cleared together.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.notifications.InAppNotification
import com.garleza.superapp.notifications.InAppNotificationsStore

internal class AppShellClearNotificationsAction(
    private val notificationsStore: InAppNotificationsStore,
    private val notifications: MutableState<List<InAppNotification>>
) : () -> Unit {
    override fun invoke() {
        notificationsStore.clear()
        notifications.value = emptyList()
    }
}

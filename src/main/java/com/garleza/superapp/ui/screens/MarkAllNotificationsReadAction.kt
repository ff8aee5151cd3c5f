/*
 * Marks every in-app notification read in the local store and reloads the list. It then reports
 * each previously unread id to the dashboard repository in a coroutine.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.notifications.InAppNotification
import com.garleza.superapp.notifications.InAppNotificationsStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MarkAllNotificationsReadAction(
    private val notificationsStore: InAppNotificationsStore,
    private val scope: CoroutineScope,
    private val notificationsState: MutableState<List<InAppNotification>>,
    private val dashboardRepository: CustomerDashboardRepository,
) : () -> Unit {
    override fun invoke() {
        // Unread ids are captured before the store changes and the state is reloaded, so the
        // remote calls cover the items that were unread at the moment of the tap.
        val unreadIds = notificationsState.value.filter { !it.isRead }.map { it.id }
        notificationsStore.markAllRead()
        notificationsState.value = notificationsStore.load()
        scope.launch { 
            unreadIds.forEach { id ->
                runCatching { dashboardRepository.markNotificationRead(id) }
            }
        }
    }
}

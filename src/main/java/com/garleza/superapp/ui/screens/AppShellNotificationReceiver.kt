/*
 * Handles the notifications-updated broadcast by turning its extras into changes to the shared
 * Compose states it was given, then refreshes the notification list on the given scope. The two
 * flags are checked separately. If both are set, the consent branch runs second, so the Profile
 * tab is the one left selected.
 */
package com.garleza.superapp.ui.screens

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.notifications.InAppNotification
import com.garleza.superapp.notifications.InAppNotificationsStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AppShellNotificationReceiver(
    private val scope: CoroutineScope,
    private val launchApprovalRequestId: MutableState<String?>,
    private val customerServiceRoute: MutableState<CustomerServiceRoute?>,
    private val selectedTab: MutableState<AppTab>,
    private val showNotifications: MutableState<Boolean>,
    private val consentRequestsRefreshKey: MutableState<Int>,
    private val loadDashboard: suspend (TelemetrySurface?, String?, String?) -> Unit,
    private val notificationsStore: InAppNotificationsStore,
    private val notifications: MutableState<List<InAppNotification>>,
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Any other action, or a null intent, stops here with no state change.
        if (intent?.action != "com.garleza.superapp.notifications.UPDATED") return
        // A missing or blank id becomes null, so the approvals branch needs both the flag and a
        // non-blank id.
        val authorizationRequestId = intent.getStringExtra("authorizationRequestId")
            ?.takeIf { it.isNotBlank() }
        if (intent.getBooleanExtra("open_approvals", false) && authorizationRequestId != null) {
            launchApprovalRequestId.value = authorizationRequestId
            customerServiceRoute.value = CustomerServiceRoute.APPROVALS
            selectedTab.value = AppTab.SERVICES
            showNotifications.value = false
        }
        if (intent.getBooleanExtra("open_consent_requests", false)) {
            selectedTab.value = AppTab.PROFILE
            showNotifications.value = false
            // Incrementing the key, for example from 2 to 3, changes its value on every such
            // broadcast, even when Profile was already selected.
            consentRequestsRefreshKey.value += 1
        }
        // Re-reads the list on every matching broadcast, whatever the flags; the dashboard reloads
        // when the newest notification is a transaction.
        scope.launch {
            refreshNotifications(loadDashboard, notificationsStore, notifications)
        }
    }
}

/*
 * Turns bulk send-money submission into a three-argument function value that UI code can hold and
 * call with batch entries, a reference and a PIN. Construction captures the screen's state
 * holders, stores, repository and suspend callbacks. Each invoke passes all of them, plus the
 * call's arguments, to submitBulkSendMoney, with the analytics surface fixed to PAY. The
 * MutableState fields are shared with the rest of the app shell, so any value written into them
 * during submission is seen wherever those holders are read.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.idempotency.P2pOperationIdentityStore
import com.garleza.superapp.notifications.InAppNotification
import com.garleza.superapp.notifications.InAppNotificationsStore
import com.garleza.superapp.security.AppSecuritySettings
import kotlinx.coroutines.CoroutineScope

/**
 * The class implements the function type (List<SendMoneyBatchEntry>, String, String) -> Unit
 * directly, so an instance fits any slot expecting a lambda of that shape. enableRealSendMoney,
 * apiBaseUrl and userIdentifier are vals fixed at construction, so a changed value only takes
 * effect in a new instance.
 */
internal class AppShellBulkSendMoneyCallback(
    private val context: Context,
    private val enableRealSendMoney: Boolean,
    private val appSecuritySettings: AppSecuritySettings,
    private val analyticsTracker: AnalyticsTracker,
    private val onAuthorizeSensitiveAction: (reason: String, onAuthorized: () -> Unit) -> Unit,
    private val notice: MutableState<String?>,
    private val dashboard: MutableState<CustomerDashboard?>,
    private val apiBaseUrl: String,
    private val userIdentifier: String,
    private val p2pBulkIdentityStore: P2pOperationIdentityStore,
    private val resolveWalletId: (CustomerDashboard) -> String,
    private val scope: CoroutineScope,
    private val paymentSubmitting: MutableState<Boolean>,
    private val loadDashboard: suspend (analyticsSurface: TelemetrySurface, rebrandAfterhoursToUssd: String, rebrandAfterhoursToApp: String) -> Unit,
    private val onWarmUpSession: suspend () -> Unit,
    private val dashboardRepository: CustomerDashboardRepository,
    private val notificationsStore: InAppNotificationsStore,
    private val notifications: MutableState<List<InAppNotification>>,
    private val payRoute: MutableState<PayRoute>,
    private val selectedTab: MutableState<AppTab>
) : (List<SendMoneyBatchEntry>, String, String) -> Unit {
    /**
     * Arguments are forwarded unchanged, with entriesRaw passed as rawEntries. Nothing here
     * filters or checks the list, so an empty list still reaches submitBulkSendMoney.
     */
    override fun invoke(
        entriesRaw: List<SendMoneyBatchEntry>,
        rawReference: String,
        pin: String
    ) {
        // Named arguments bind the long list by name, so a reorder in the callee cannot silently
        // swap same-typed values such as apiBaseUrl and userIdentifier. senderAnalyticsSurface is
        // PAY on every call from this callback.
        submitBulkSendMoney(
            context = context,
            enableRealSendMoney = enableRealSendMoney,
            appSecuritySettings = appSecuritySettings,
            analyticsTracker = analyticsTracker,
            onAuthorizeSensitiveAction = onAuthorizeSensitiveAction,
            notice = notice,
            dashboard = dashboard,
            apiBaseUrl = apiBaseUrl,
            userIdentifier = userIdentifier,
            p2pBulkIdentityStore = p2pBulkIdentityStore,
            resolveWalletId = resolveWalletId,
            scope = scope,
            paymentSubmitting = paymentSubmitting,
            loadDashboard = loadDashboard,
            onWarmUpSession = onWarmUpSession,
            dashboardRepository = dashboardRepository,
            notificationsStore = notificationsStore,
            notifications = notifications,
            payRoute = payRoute,
            selectedTab = selectedTab,
            rawEntries = entriesRaw,
            rawReference = rawReference,
            pin = pin,
            senderAnalyticsSurface = TelemetrySurface.PAY
        )
    }
}

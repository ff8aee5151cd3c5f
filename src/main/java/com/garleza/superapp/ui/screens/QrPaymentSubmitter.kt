/*
 * Bundles everything a QR payment submission needs into one no-argument callback, so the pay
 * screen can hand a single object to a button. Each invoke forwards every captured value to
 * submitQrPayment and adds the PAY telemetry surface. The MutableState holders themselves are
 * passed, not their values. As a result, submitQrPayment reads the payload, amount, PIN, reference
 * and description as they stand when the callback runs, not as they were when this object was
 * built.
 */
package com.garleza.superapp.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.api.QrPaymentRequestView
import com.garleza.superapp.api.QrResolveView
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.notifications.InAppNotification
import com.garleza.superapp.notifications.InAppNotificationsStore
import com.garleza.superapp.security.AppSecuritySettings

import kotlinx.coroutines.CoroutineScope

internal class QrPaymentSubmitter(
    private val context: Context,
    private val appSecuritySettings: AppSecuritySettings,
    private val onAuthorizeSensitiveAction: (actionType: String, action: () -> Unit) -> Unit,
    private val qrPayloadInputDelegate: MutableState<String>,
    private val qrResolvedDelegate: MutableState<QrResolveView?>,
    private val noticeDelegate: MutableState<String?>,
    private val qrPayAmountDelegate: MutableState<String>,
    private val qrPayPinDelegate: MutableState<String>,
    private val dashboardDelegate: MutableState<CustomerDashboard?>,
    private val scope: CoroutineScope,
    private val paymentSubmittingDelegate: MutableState<Boolean>,
    private val dashboardRepository: CustomerDashboardRepository,
    private val resolveWalletId: (CustomerDashboard) -> String,
    private val qrPayReferenceDelegate: MutableState<String>,
    private val qrPayDescriptionDelegate: MutableState<String>,
    private val loadDashboard: suspend (
        surface: TelemetrySurface,
        trigger: String,
        reason: String
    ) -> Unit,
    private val notificationsStore: InAppNotificationsStore,
    private val notificationsDelegate: MutableState<List<InAppNotification>>,
    private val qrHistoryLoadingDelegate: MutableState<Boolean>,
    private val qrHistoryDelegate: MutableState<List<QrPaymentRequestView>>,
    private val payRouteDelegate: MutableState<PayRoute>,
    private val selectedTabDelegate: MutableState<AppTab>,
    private val analyticsTracker: AnalyticsTracker
) : () -> Unit {
    // The surface is fixed here, so every submission started through this object is tagged PAY,
    // whichever screen hosts it; none of the captured fields is read or checked before forwarding.
    override fun invoke() {
        submitQrPayment(
            context = context,
            appSecuritySettings = appSecuritySettings,
            onAuthorizeSensitiveAction = onAuthorizeSensitiveAction,
            qrPayloadInputDelegate = qrPayloadInputDelegate,
            qrResolvedDelegate = qrResolvedDelegate,
            noticeDelegate = noticeDelegate,
            qrPayAmountDelegate = qrPayAmountDelegate,
            qrPayPinDelegate = qrPayPinDelegate,
            dashboardDelegate = dashboardDelegate,
            scope = scope,
            paymentSubmittingDelegate = paymentSubmittingDelegate,
            dashboardRepository = dashboardRepository,
            resolveWalletId = resolveWalletId,
            qrPayReferenceDelegate = qrPayReferenceDelegate,
            qrPayDescriptionDelegate = qrPayDescriptionDelegate,
            loadDashboard = loadDashboard,
            notificationsStore = notificationsStore,
            notificationsDelegate = notificationsDelegate,
            qrHistoryLoadingDelegate = qrHistoryLoadingDelegate,
            qrHistoryDelegate = qrHistoryDelegate,
            payRouteDelegate = payRouteDelegate,
            selectedTabDelegate = selectedTabDelegate,
            analyticsTracker = analyticsTracker,
            telemetrySurface = TelemetrySurface.PAY
        )
    }
}

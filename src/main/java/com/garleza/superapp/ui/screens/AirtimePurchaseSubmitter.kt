/*
 * Packages airtime purchase submission as a seven-argument function object for the pay screen. The
 * constructor holds the context, security settings, analytics, repository, loaders and the
 * screen's shared MutableState slots. Each invocation forwards all of them to
 * submitAirtimePurchase, together with the variant, recipient, amount, reference, provider code,
 * provider label and PIN, under the PAY telemetry surface. This class does no work of its own.
 */
package com.garleza.superapp.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.notifications.InAppNotification
import com.garleza.superapp.notifications.InAppNotificationsStore
import com.garleza.superapp.security.AppSecuritySettings

import kotlinx.coroutines.CoroutineScope

/**
 * The six String arguments after the variant are told apart only by position in the function type,
 * so a caller that swaps, for example, recipient and amount still compiles.
 */
internal class AirtimePurchaseSubmitter(
    private val context: Context,
    private val appSecuritySettings: AppSecuritySettings,
    private val analyticsTracker: AnalyticsTracker,
    private val userIdentifier: String,
    private val onAuthorizeSensitiveAction: (String, () -> Unit) -> Unit,
    private val notice: MutableState<String?>,
    private val dashboard: MutableState<CustomerDashboard?>,
    private val scope: CoroutineScope,
    private val paymentSubmitting: MutableState<Boolean>,
    private val dashboardRepository: CustomerDashboardRepository,
    private val resolveWalletId: (CustomerDashboard?) -> String,
    private val loadDashboard: suspend (TelemetrySurface, String, String) -> Unit,
    private val notificationsStore: InAppNotificationsStore,
    private val notifications: MutableState<List<InAppNotification>>,
    private val payRoute: MutableState<PayRoute>,
    private val isBusinessApp: Boolean,
    private val transactionSuccessMessage: MutableState<String?>,
    private val transactionSuccessReceiptDownloading: MutableState<Boolean>,
    private val transactionSuccessPage: MutableState<TransactionSuccessPageState?>,
    private val selectedTab: MutableState<AppTab>,
) : (AirtimePurchaseVariant, String, String, String, String, String, String) -> Unit {
    /**
     * The PIN arrives as a plain String and is handed straight on, without being kept in any field
     * of this class.
     */
    override fun invoke(
        variant: AirtimePurchaseVariant,
        recipient: String,
        amount: String,
        reference: String,
        providerCode: String,
        providerLabel: String,
        pin: String,
    ) {
        // resolveWalletId is passed as a function rather than a resolved id, so the wallet id is
        // not fixed here and can be worked out from the dashboard at the point it is needed.
        submitAirtimePurchase(
            context = context,
            appSecuritySettings = appSecuritySettings,
            analyticsTracker = analyticsTracker,
            userIdentifier = userIdentifier,
            onAuthorizeSensitiveAction = onAuthorizeSensitiveAction,
            notice = notice,
            dashboard = dashboard,
            scope = scope,
            paymentSubmitting = paymentSubmitting,
            dashboardRepository = dashboardRepository,
            resolveWalletId = resolveWalletId,
            loadDashboard = loadDashboard,
            notificationsStore = notificationsStore,
            notifications = notifications,
            payRoute = payRoute,
            isBusinessApp = isBusinessApp,
            transactionSuccessMessage = transactionSuccessMessage,
            transactionSuccessReceiptDownloading = transactionSuccessReceiptDownloading,
            transactionSuccessPage = transactionSuccessPage,
            selectedTab = selectedTab,
            variant = variant,
            recipient = recipient,
            amount = amount,
            reference = reference,
            providerCode = providerCode,
            providerLabel = providerLabel,
            pin = pin,
            surface = TelemetrySurface.PAY,
        )
    }
}

/*
 * Adapts the shared payment submission routine to merchant payments. An AppShellSubmitPayMerchant
 * is built once with every dependency and state holder the routine uses, then invoked with the
 * seven form values. Invoke forwards everything it captured, fixes the flow to
 * PaymentFlow.PAY_MERCHANT and the telemetry surface to TelemetrySurface.PAY, and calls
 * submitPayment. It mirrors the bill-payment adapter except for that flow value and for not
 * passing the two biller values. The MutableState fields are the caller's holders, so the screen
 * observes whatever submitPayment writes to them.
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

import kotlin.Unit
import kotlin.jvm.functions.Function7

import kotlinx.coroutines.CoroutineScope

/**
 * The class keeps the full Function7 shape, biller parameters included, so the merchant and
 * bill-payment adapters can sit behind one seven-argument callback type. Callers still pass values
 * by position: recipient, amount, reference, paymentPurpose, pin, billerCode, billerName. Both
 * enableRealSendMoney and enableRealPayBill are carried, so submitPayment gets the same flag pair
 * whatever the flow.
 */
internal class AppShellSubmitPayMerchant(
    private val context: Context,
    private val enableRealSendMoney: Boolean,
    private val enableRealPayBill: Boolean,
    private val appSecuritySettings: AppSecuritySettings,
    private val customerPaymentIdentityStore: P2pOperationIdentityStore,
    private val resolveWalletId: (CustomerDashboard?) -> String,
    private val userIdentifier: String,
    private val scope: CoroutineScope,
    private val analyticsTracker: AnalyticsTracker,
    private val onAuthorizeSensitiveAction: (String, () -> Unit) -> Unit,
    private val noticeState: MutableState<String?>,
    private val pendingCustomerPaymentQuoteState: MutableState<PendingCustomerPaymentQuote?>,
    private val apiBaseUrl: String,
    private val dashboardState: MutableState<CustomerDashboard?>,
    private val paymentSubmittingState: MutableState<Boolean>,
    private val dashboardRepository: CustomerDashboardRepository,
    private val pendingCustomerPaymentPinState: MutableState<String?>,
    private val p2pSingleIdentityStore: P2pOperationIdentityStore,
    private val pendingSendMoneyConfirmationState: MutableState<PendingSendMoneyConfirmation?>,
    private val onWarmUpSession: suspend () -> Unit,
    private val loadDashboard: suspend (TelemetrySurface, String?, String?) -> Unit,
    private val notificationsStore: InAppNotificationsStore,
    private val notificationsState: MutableState<List<InAppNotification>>,
    private val payRouteState: MutableState<PayRoute>,
    private val isBusinessApp: Boolean,
    private val transactionSuccessMessageState: MutableState<String?>,
    private val transactionSuccessReceiptDownloadingState: MutableState<Boolean>,
    private val transactionSuccessPageState: MutableState<TransactionSuccessPageState?>,
    private val selectedTabState: MutableState<AppTab>,
    private val pendingOverdraftConsentState: MutableState<PendingOverdraftConsent?>
) : Function7<String, String, String, String?, String?, String?, String?, Unit> {
    // Biller fields are ignored for merchant payments.
    override fun invoke(
        recipient: String,
        amount: String,
        reference: String,
        paymentPurpose: String?,
        pin: String?,
        billerCode: String?,
        billerName: String?
    ) {
        // Only five of the seven inputs are forwarded, with no trimming or validation, so an empty
        // amount or a null pin reaches submitPayment unchanged. Invoke does not suspend, so it
        // cannot run onWarmUpSession or loadDashboard itself; it only hands them on along with
        // scope.
        submitPayment(
            context = context,
            enableRealSendMoney = enableRealSendMoney,
            enableRealPayBill = enableRealPayBill,
            appSecuritySettings = appSecuritySettings,
            customerPaymentIdentityStore = customerPaymentIdentityStore,
            resolveWalletId = resolveWalletId,
            userIdentifier = userIdentifier,
            scope = scope,
            analyticsTracker = analyticsTracker,
            onAuthorizeSensitiveAction = onAuthorizeSensitiveAction,
            noticeState = noticeState,
            pendingCustomerPaymentQuoteState = pendingCustomerPaymentQuoteState,
            apiBaseUrl = apiBaseUrl,
            dashboardState = dashboardState,
            paymentSubmittingState = paymentSubmittingState,
            dashboardRepository = dashboardRepository,
            pendingCustomerPaymentPinState = pendingCustomerPaymentPinState,
            p2pSingleIdentityStore = p2pSingleIdentityStore,
            pendingSendMoneyConfirmationState = pendingSendMoneyConfirmationState,
            onWarmUpSession = onWarmUpSession,
            loadDashboard = loadDashboard,
            notificationsStore = notificationsStore,
            notificationsState = notificationsState,
            payRouteState = payRouteState,
            isBusinessApp = isBusinessApp,
            transactionSuccessMessageState = transactionSuccessMessageState,
            transactionSuccessReceiptDownloadingState = transactionSuccessReceiptDownloadingState,
            transactionSuccessPageState = transactionSuccessPageState,
            selectedTabState = selectedTabState,
            pendingOverdraftConsentState = pendingOverdraftConsentState,
            flow = PaymentFlow.PAY_MERCHANT,
            recipient = recipient,
            amount = amount,
            reference = reference,
            paymentPurpose = paymentPurpose,
            pin = pin,
            telemetrySurface = TelemetrySurface.PAY
        )
    }
}

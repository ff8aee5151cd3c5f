/*
 * Adapts the shared payment submission routine to the bill-payment entry point. A caller builds
 * one AppShellPayBillSubmit with every state holder and dependency the routine needs, then invokes
 * it with the seven form values. Invoke forwards the captured dependencies unchanged, adds the
 * fixed flow PaymentFlow.PAY_BILL and the telemetry surface TelemetrySurface.PAY, and calls
 * submitPayment. The MutableState fields are the caller's own holders, so the screen reads back
 * whatever submitPayment writes into them. Nothing else is kept between calls, so each invocation
 * is independent apart from that shared state.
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
 * Implementing Function7 lets an instance stand in wherever a seven-argument String callback is
 * expected. Arguments arrive in the order recipient, amount, reference, paymentPurpose, pin,
 * billerCode, billerName. Because four nullable Strings sit side by side, the compiler cannot
 * catch a caller that swaps them. Both enableRealSendMoney and enableRealPayBill are carried, so
 * submitPayment receives the same flag pair as from the merchant entry point.
 */
internal class AppShellPayBillSubmit(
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
    // This is a plain, non-suspending function that runs on the calling thread. It therefore
    // cannot call the suspend callbacks onWarmUpSession and loadDashboard itself, and only hands
    // them, with scope, to submitPayment.
    override fun invoke(
        recipient: String,
        amount: String,
        reference: String,
        paymentPurpose: String?,
        pin: String?,
        billerCode: String?,
        billerName: String?
    ) {
        // All seven inputs pass through untouched, including billerCode and billerName, which only
        // this entry point forwards. Nothing is trimmed or validated here, so an empty amount or a
        // null pin reaches submitPayment as is.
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
            flow = PaymentFlow.PAY_BILL,
            recipient = recipient,
            amount = amount,
            reference = reference,
            paymentPurpose = paymentPurpose,
            pin = pin,
            billerCode = billerCode,
            billerName = billerName,
            telemetrySurface = TelemetrySurface.PAY
        )
    }
}

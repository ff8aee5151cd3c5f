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
 * Adapts submitPayment to the seven-argument callback type, so one instance can be passed wherever
 * that lambda is expected. Arguments arrive in the order recipient, amount, reference, channel,
 * pin, notes, currency. The recipient is forwarded as recipientLabel. Every call is fixed to the
 * mobile-to-bank flow and reported under the pay telemetry surface. The MutableState handles are
 * read through at call time (the bank destination among them), so UI changes reach submitPayment without rebuilding this object. The
 * plain values are captured once, at construction: enableRealSendMoney, enableRealPayBill,
 * userIdentifier, apiBaseUrl and isBusinessApp. A change to any of them needs a new instance. Both
 * identity stores go through separately: customerPaymentIdentityStore and p2pSingleIdentityStore
 * are distinct parameters, and swapping them would compile silently because they share a type.
 */
internal class PaymentSubmitAction(
    private val context: Context,
    private val enableRealSendMoney: Boolean,
    private val enableRealPayBill: Boolean,
    private val appSecuritySettings: AppSecuritySettings,
    private val customerPaymentIdentityStore: P2pOperationIdentityStore,
    private val resolveWalletId: (CustomerDashboard?) -> String?,
    private val userIdentifier: String?,
    private val scope: CoroutineScope,
    private val analyticsTracker: AnalyticsTracker,
    private val onAuthorizeSensitiveAction: (String, () -> Unit) -> Unit,
    private val noticeState: MutableState<String?>,
    private val pendingCustomerPaymentQuoteState: MutableState<PendingCustomerPaymentQuote?>,
    private val apiBaseUrl: String?,
    private val dashboardState: MutableState<CustomerDashboard?>,
    private val paymentSubmittingState: MutableState<Boolean>,
    private val dashboardRepository: CustomerDashboardRepository,
    private val pendingCustomerPaymentPinState: MutableState<String?>,
    private val p2pSingleIdentityStore: P2pOperationIdentityStore,
    private val pendingSendMoneyConfirmationState: MutableState<PendingSendMoneyConfirmation?>,
    private val onWarmUpSession: suspend () -> Unit,
    private val loadDashboard: suspend (TelemetrySurface, String, String?) -> Unit,
    private val notificationsStore: InAppNotificationsStore,
    private val notificationsState: MutableState<List<InAppNotification>>,
    private val payRouteState: MutableState<PayRoute>,
    private val isBusinessApp: Boolean,
    private val transactionSuccessMessageState: MutableState<String?>,
    private val transactionSuccessReceiptDownloadingState: MutableState<Boolean>,
    private val transactionSuccessPageState: MutableState<TransactionSuccessPageState?>,
    private val selectedTabState: MutableState<AppTab>,
    private val pendingOverdraftConsentState: MutableState<PendingOverdraftConsent?>,
    private val bankTargetState: MutableState<BankRecipientInput?>
) : (String, String, String, String?, String?, String?, String?) -> Unit {
    // Only recipient, amount, reference and pin are used for mobile-to-bank payments.
    override fun invoke(
        recipient: String,
        amount: String,
        reference: String,
        channel: String?,
        pin: String?,
        notes: String?,
        currency: String?
    ) = com.garleza.superapp.ui.screens.submitPayment(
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
        flow = PaymentFlow.MOBILE_TO_BANK,
        recipient = recipient,
        amount = amount,
        reference = reference,
        pin = pin,
        telemetrySurface = TelemetrySurface.PAY,
        bankTarget = bankTargetState.value,
        pendingOverdraftConsentState = pendingOverdraftConsentState
    )
}

/*
 * Adapts a seven-argument payment callback into a send-money submission. Construction captures the
 * real-money flags, two operation identity stores, the dashboard repository, the session warm-up
 * and dashboard-reload suspend functions, and the state holders for notices, quote, PIN,
 * confirmation, overdraft consent, success message and page, route and tab. Each invoke forwards
 * all of them, with the call's recipient, amount, reference and PIN, to submitPayment, fixing flow
 * to SEND_MONEY and surface to PAY. Because the holders are shared across the app shell, any value
 * the submission writes into them is seen by every reader.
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
import kotlin.jvm.functions.Function7
import kotlinx.coroutines.CoroutineScope

/**
 * Function7 is the interface behind Kotlin's seven-parameter function type, so an instance can be
 * passed wherever (String, String, String, String?, String?, String?, String?) -> Unit is
 * expected. Every field is a val set at construction, so enableRealSendMoney, enableRealPayBill,
 * apiBaseUrl and userIdentifier keep their construction values. A changed value only takes effect
 * in a new instance.
 */
internal class AppShellSendMoneyCallback(
    private val context: Context,
    private val enableRealSendMoney: Boolean,
    private val enableRealPayBill: Boolean,
    private val appSecuritySettings: AppSecuritySettings,
    private val customerPaymentIdentityStore: P2pOperationIdentityStore,
    private val resolveWalletId: (CustomerDashboard) -> String,
    private val userIdentifier: String,
    private val scope: CoroutineScope,
    private val analyticsTracker: AnalyticsTracker,
    private val onAuthorizeSensitiveAction: (reason: String, onAuthorized: () -> Unit) -> Unit,
    private val notice: MutableState<String?>,
    private val pendingCustomerPaymentQuote: MutableState<PendingCustomerPaymentQuote?>,
    private val apiBaseUrl: String,
    private val dashboard: MutableState<CustomerDashboard?>,
    private val paymentSubmitting: MutableState<Boolean>,
    private val dashboardRepository: CustomerDashboardRepository,
    private val pendingCustomerPaymentPin: MutableState<String?>,
    private val p2pSingleIdentityStore: P2pOperationIdentityStore,
    private val pendingSendMoneyConfirmation: MutableState<PendingSendMoneyConfirmation?>,
    private val onWarmUpSession: suspend () -> Unit,
    private val loadDashboard: suspend (analyticsSurface: TelemetrySurface, rebrandAfterhoursToUssd: String, rebrandAfterhoursToApp: String) -> Unit,
    private val notificationsStore: InAppNotificationsStore,
    private val notifications: MutableState<List<InAppNotification>>,
    private val payRoute: MutableState<PayRoute>,
    private val isBusinessApp: Boolean,
    private val transactionSuccessMessage: MutableState<String?>,
    private val transactionSuccessReceiptDownloading: MutableState<Boolean>,
    private val transactionSuccessPage: MutableState<TransactionSuccessPageState?>,
    private val selectedTab: MutableState<AppTab>,
    private val pendingOverdraftConsent: MutableState<PendingOverdraftConsent?>
) : Function7<String, String, String, String?, String?, String?, String?, Unit> {
    // Only recipient, amount, reference and PIN are used for a send-money submission.
    override fun invoke(
        recipientContact: String,
        rawAmount: String,
        rawReference: String,
        unusedArg4: String?,
        pin: String?,
        unusedArg6: String?,
        unusedArg7: String?
    ) {
        // Strings reach submitPayment exactly as received, since nothing here trims or parses
        // them. An amount entered as " 250 " arrives with its spaces, and a null pin stays null.
        // Named arguments bind the many same-typed values, such as apiBaseUrl and userIdentifier
        // or the several MutableState<String?> holders, so a reorder in the callee cannot swap
        // them silently. enableRealPayBill is forwarded too, even though flow is SEND_MONEY.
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
            noticeState = notice,
            pendingCustomerPaymentQuoteState = pendingCustomerPaymentQuote,
            apiBaseUrl = apiBaseUrl,
            dashboardState = dashboard,
            paymentSubmittingState = paymentSubmitting,
            dashboardRepository = dashboardRepository,
            pendingCustomerPaymentPinState = pendingCustomerPaymentPin,
            p2pSingleIdentityStore = p2pSingleIdentityStore,
            pendingSendMoneyConfirmationState = pendingSendMoneyConfirmation,
            onWarmUpSession = onWarmUpSession,
            loadDashboard = loadDashboard,
            notificationsStore = notificationsStore,
            notificationsState = notifications,
            payRouteState = payRoute,
            isBusinessApp = isBusinessApp,
            transactionSuccessMessageState = transactionSuccessMessage,
            transactionSuccessReceiptDownloadingState = transactionSuccessReceiptDownloading,
            transactionSuccessPageState = transactionSuccessPage,
            selectedTabState = selectedTab,
            pendingOverdraftConsentState = pendingOverdraftConsent,
            flow = PaymentFlow.SEND_MONEY,
            recipient = recipientContact,
            amount = rawAmount,
            reference = rawReference,
            pin = pin,
            telemetrySurface = TelemetrySurface.PAY
        )
    }
}

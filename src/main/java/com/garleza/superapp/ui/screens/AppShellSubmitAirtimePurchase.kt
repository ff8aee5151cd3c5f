/*
 * Validates an airtime, data or no-frills purchase form, asks for step-up approval, and then runs
 * the purchase on a coroutine. The outer function checks the input and shows at most one notice.
 * It builds the description, telemetry target and flow id, and hands everything to the suspend
 * overload inside the approval callback. The suspend overload calls the repository and turns the
 * response into a transaction. On success it posts a notification, reloads the dashboard, opens
 * the success page and switches to Activity; on failure it sets a notice. Both functions share
 * Compose state, and the submitting flag is raised only after approval and cleared at the end.
 */
package com.garleza.superapp.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garleza.superapp.R
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetryAction
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.notifications.InAppNotification
import com.garleza.superapp.notifications.InAppNotificationsStore
import com.garleza.superapp.security.AppSecuritySettings
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The outer airtime, data or no-frills purchase: the recipient must be an Eswatini mobile number
 * (typed or picked, read as send money reads it), the amount positive, a network chosen and the
 * PIN four digits. After step-up approval the inner purchase runs.
 */
@Suppress("LongParameterList")
internal fun submitAirtimePurchase(
    context: Context,
    appSecuritySettings: AppSecuritySettings,
    analyticsTracker: AnalyticsTracker,
    userIdentifier: String,
    onAuthorizeSensitiveAction: (String, () -> Unit) -> Unit,
    notice: MutableState<String?>,
    dashboard: MutableState<CustomerDashboard?>,
    scope: CoroutineScope,
    paymentSubmitting: MutableState<Boolean>,
    dashboardRepository: CustomerDashboardRepository,
    resolveWalletId: (CustomerDashboard?) -> String,
    loadDashboard: suspend (TelemetrySurface, String, String) -> Unit,
    notificationsStore: InAppNotificationsStore,
    notifications: MutableState<List<InAppNotification>>,
    payRoute: MutableState<PayRoute>,
    isBusinessApp: Boolean,
    transactionSuccessMessage: MutableState<String?>,
    transactionSuccessReceiptDownloading: MutableState<Boolean>,
    transactionSuccessPage: MutableState<TransactionSuccessPageState?>,
    selectedTab: MutableState<AppTab>,
    variant: AirtimePurchaseVariant,
    recipient: String,
    amount: String,
    reference: String,
    providerCode: String,
    providerLabel: String,
    pin: String,
    surface: TelemetrySurface,
) {
    // Returns early while an earlier purchase is still running. The flag is set true only inside
    // the approval callback below and set false at the end of the suspend overload.
    if (paymentSubmitting.value) return
    val flow = PaymentFlow.BUY_AIRTIME
    val flowTitle = context.getString(flow.titleRes)
    val normalizedRecipient = parseSendMoneyRecipientInput(recipient)?.displayRecipient
    val normalizedAmount = normalizePaymentAmount(amount)
    // Drops every non-digit from the PIN, so "12 34" becomes "1234" and passes the four-digit
    // check, while "123" fails it.
    val normalizedPin = pin.filter { it.isDigit() }
    // The first failing check wins, so only one notice shows at a time, in the order recipient,
    // amount, network, PIN. When every check passes, the null branch clears any earlier notice.
    notice.value = when {
        normalizedRecipient == null -> context.getString(R.string.payment_enter_valid_recipient)
        normalizedAmount == null -> context.getString(R.string.payment_enter_valid_amount)
        providerCode.isBlank() -> context.getString(R.string.payment_airtime_choose_network_notice)
        !Regex("^\\d{4}$").matches(normalizedPin) -> context.getString(R.string.payment_enter_valid_transaction_pin)
        else -> null
    }
    // Tests the two values for null again so Kotlin smart-casts them to non-null for the closure.
    // The notice check stops the network and PIN failures.
    if (normalizedRecipient == null || normalizedAmount == null || notice.value != null) return
    // The chosen string resource takes the provider label and the normalized recipient as its two
    // format arguments.
    val description = context.getString(
        when (variant) {
            AirtimePurchaseVariant.AIRTIME -> R.string.payment_description_airtime_network
            AirtimePurchaseVariant.DATA -> R.string.payment_description_data_bundle
            AirtimePurchaseVariant.NO_FRILLS -> R.string.payment_description_no_frills
        },
        providerLabel,
        normalizedRecipient,
    )
    // If purchaseType were "DATA", the target would be "pay_submit_data". The same target labels
    // the SUBMIT, SUCCESS and FAIL events.
    val submitTarget = "pay_submit_${variant.purchaseType.lowercase(Locale.ROOT)}"
    // A fresh id for each submit ties this SUBMIT event to the SUCCESS or FAIL event logged by the
    // suspend overload.
    val flowId = UUID.randomUUID().toString()
    // Nothing below runs unless the approval callback calls this block; the validated values are
    // captured for it.
    onAuthorizeSensitiveAction(flowTitle) {
        paymentSubmitting.value = true
        analyticsTracker.track(surface, TelemetryAction.SUBMIT, submitTarget, flowId = flowId)
        scope.launch {
            // The adapter passed as loadDashboard replaces each null with this submission's
            // surface, target and flow id. The overload's call with three nulls therefore reloads
            // under this purchase's telemetry.
            submitAirtimePurchase(
                dashboardRepository = dashboardRepository,
                variant = variant,
                normalizedRecipient = normalizedRecipient,
                normalizedAmount = normalizedAmount,
                reference = reference.trim(),
                transactionDescription = description,
                resolveWalletId = resolveWalletId,
                customerRef = userIdentifier,
                providerCode = providerCode,
                spendingCategory = "Airtime & Data",
                normalizedTransactionPin = normalizedPin,
                flow = flow,
                transactionType = variant.purchaseType,
                dashboardState = dashboard,
                submitTarget = submitTarget,
                paymentFlowId = flowId,
                analyticsTracker = analyticsTracker,
                flowTitle = flowTitle,
                context = context,
                loadDashboard = { s, a, b -> loadDashboard(s ?: surface, a ?: submitTarget, b ?: flowId) },
                providerLabel = providerLabel,
                notificationsStore = notificationsStore,
                notificationsState = notifications,
                payRouteState = payRoute,
                isBusinessApp = isBusinessApp,
                transactionSuccessMessageState = transactionSuccessMessage,
                transactionSuccessReceiptDownloadingState = transactionSuccessReceiptDownloading,
                transactionSuccessPageState = transactionSuccessPage,
                selectedTabState = selectedTab,
                noticeState = notice,
                paymentSubmittingState = paymentSubmitting,
            )
        }
    }
}

/**
 * Does the network purchase and updates the UI state. The category label is sent as sourceRef, and
 * the variant's purchase type is only the fallback source ref for the transaction.
 */
internal suspend fun submitAirtimePurchase(
    dashboardRepository: CustomerDashboardRepository,
    variant: AirtimePurchaseVariant,
    normalizedRecipient: String,
    normalizedAmount: String,
    reference: String,
    transactionDescription: String,
    resolveWalletId: (CustomerDashboard?) -> String?,
    customerRef: String?,
    providerCode: String,
    spendingCategory: String,
    normalizedTransactionPin: String,
    flow: PaymentFlow,
    transactionType: String,
    dashboardState: MutableState<CustomerDashboard?>,
    submitTarget: String?,
    paymentFlowId: String?,
    analyticsTracker: AnalyticsTracker,
    flowTitle: String,
    context: Context,
    loadDashboard: suspend (TelemetrySurface?, String?, String?) -> Unit,
    providerLabel: String,
    notificationsStore: InAppNotificationsStore,
    notificationsState: MutableState<List<InAppNotification>>,
    payRouteState: MutableState<PayRoute>,
    isBusinessApp: Boolean,
    transactionSuccessMessageState: MutableState<String?>,
    transactionSuccessReceiptDownloadingState: MutableState<Boolean>,
    transactionSuccessPageState: MutableState<TransactionSuccessPageState?>,
    selectedTabState: MutableState<AppTab>,
    noticeState: MutableState<String?>,
    paymentSubmittingState: MutableState<Boolean>
) {
    // runCatching catches any Throwable from the purchase call or the conversion, including
    // cancellation, and routes it to onFailure, which rethrows cancellation.
    val paymentResult = runCatching {
        // Reads the dashboard once to pick the currency. The wallet id is resolved again from the
        // live state when the repository call is built.
        val currentDashboard = dashboardState.value
        // A missing or blank wallet currency falls back to "E".
        val currency = firstNonBlank(currentDashboard?.wallet?.currency, "E") ?: "E"
        // A blank reference and a blank customer ref are sent as null rather than as empty
        // strings.
        val payment = dashboardRepository.purchaseMobileValueProduct(
            variant = variant,
            phoneNumber = normalizedRecipient,
            amount = normalizedAmount,
            currency = currency,
            reference = reference.takeIf { it.isNotBlank() },
            description = transactionDescription,
            walletId = resolveWalletId(dashboardState.value),
            accountNumber = customerRef?.takeIf { it.isNotBlank() },
            providerCode = providerCode,
            sourceRef = spendingCategory,
            transactionPin = normalizedTransactionPin,
            paymentSurface = "CUSTOMER_ANDROID_PAY_AIRTIME"
        )
        // The transaction falls back to the wallet currency as it stands now, without the "E" default.
        productPurchaseToTransaction(
            purchaseResponse = payment,
            flow = flow,
            fallbackBeneficiary = normalizedRecipient,
            fallbackAmount = normalizedAmount,
            fallbackCurrency = dashboardState.value?.wallet?.currency,
            fallbackReference = reference.takeIf { it.isNotBlank() },
            fallbackSourceRef = transactionType,
            fallbackDescription = transactionDescription
        )
    }
    // On success the order is: track, notify, reload the dashboard, reset the pay route, then show
    // the success page and the Activity tab.
    paymentResult.onSuccess { transaction ->
        if (submitTarget != null && paymentFlowId != null) {
            // A blank or null transaction status is reported as "success".
            analyticsTracker.track(
                TelemetrySurface.PAY,
                TelemetryAction.SUCCESS,
                submitTarget,
                paymentFlowId,
                transaction.status?.takeIf { it.isNotBlank() } ?: "success"
            )
        }
        // The notification uses the generic completed text with the flow title, which is the
        // buy-airtime title for all three variants.
        val transactionNotificationMessage = context.getString(
            R.string.payment_completed_fallback,
            flowTitle
        )
        addTransactionNotification(
            context = context,
            notificationsStore = notificationsStore,
            notifications = notificationsState,
            category = flowTitle,
            transaction = transaction,
            text = transactionNotificationMessage
        )
        // The three nulls are filled in by the caller's adapter.
        loadDashboard(null, null, null)
        payRouteState.value = PayRoute.MENU
        // Prefers the reference over the id. For example, reference "" and id "T1" give "T1", and
        // when both are blank the result is null.
        val receiptId = listOf(transaction.reference, transaction.id).firstOrNull { !it.isNullOrBlank() }
        presentTransactionSuccessPage(
            context = context,
            isBusinessApp = isBusinessApp,
            dashboardState = dashboardState,
            transactionSuccessMessageState = transactionSuccessMessageState,
            receiptDownloadingState = transactionSuccessReceiptDownloadingState,
            transactionSuccessPageState = transactionSuccessPageState,
            flow = flow,
            transaction = transaction,
            fallbackBeneficiary = normalizedRecipient,
            fallbackAmount = normalizedAmount,
            fallbackReference = receiptId,
            providerName = providerLabel
        )
        // The tab changes only after the success page state has been filled in.
        selectedTabState.value = AppTab.ACTIVITY
    }.onFailure { error ->
        stopIfCancelled(error, paymentSubmittingState)
        // Failure telemetry needs both the target and the flow id; the outer function always
        // supplies both.
        if (submitTarget != null && paymentFlowId != null) {
            // The error code is the exception's simple class name, for example "IOException".
            analyticsTracker.track(
                TelemetrySurface.PAY,
                TelemetryAction.FAIL,
                submitTarget,
                paymentFlowId,
                errorCode = error::class.java.simpleName,
                errorMessage = sanitizeErrorMessage(context, error.message ?: "", "Payment request failed.")
            )
        }
        // When the error message is null or empty, it is replaced by the sanitized fallback "try
        // again" string.
        noticeState.value = context.getString(
            R.string.payment_failed_notice,
            flowTitle,
            sanitizeErrorMessage(context, error.message ?: "", context.getString(R.string.error_try_again_moment))
        )
    }
    // Clears the flag after either path so that the next submission is accepted by the guard in
    // the outer function.
    paymentSubmittingState.value = false
}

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
    // cancellation, and routes it to onFailure.
    val paymentResult = runCatching {
        val currentDashboard = dashboardState.value
        // An absent or blank wallet currency becomes "E", and the trailing elvis also covers a
        // null result from firstNonBlank.
        val currency = firstNonBlank(currentDashboard?.wallet?.currency, "E") ?: "E"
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
            purchase = payment,
            flow = flow,
            fallbackCounterparty = normalizedRecipient,
            fallbackAmount = normalizedAmount,
            fallbackCurrency = dashboardState.value?.wallet?.currency,
            fallbackReference = reference.takeIf { it.isNotBlank() },
            fallbackSourceRef = transactionType,
            fallbackDescription = transactionDescription
        )
    }
    paymentResult.onSuccess { transaction ->
        if (submitTarget != null && paymentFlowId != null) {
            analyticsTracker.track(
                TelemetrySurface.PAY,
                TelemetryAction.SUCCESS,
                submitTarget,
                paymentFlowId,
                transaction.status?.takeIf { it.isNotBlank() } ?: "success"
            )
        }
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
        // Because loadDashboard suspends, the dashboard reload finishes before the route reset and
        // the success page.
        loadDashboard(null, null, null)
        payRouteState.value = PayRoute.MENU
        // Prefers the reference, then the id, and skips null or blank values. The result is null
        // when both are missing.
        val receiptId = listOf(transaction.reference, transaction.id).firstOrNull { !it.isNullOrBlank() }
        presentTransactionSuccessPage(
            context = context,
            isBusinessApp = isBusinessApp,
            dashboardState = dashboardState,
            transactionSuccessMessageState = transactionSuccessMessageState,
            transactionSuccessReceiptDownloadingState = transactionSuccessReceiptDownloadingState,
            transactionSuccessPageState = transactionSuccessPageState,
            flow = flow,
            transaction = transaction,
            recipient = normalizedRecipient,
            amount = normalizedAmount,
            fallbackReceiptId = receiptId,
            providerLabel = providerLabel
        )
        // The Activity tab is selected only after the success page state has been set.
        selectedTabState.value = AppTab.ACTIVITY
    }.onFailure { error ->
        if (submitTarget != null && paymentFlowId != null) {
            analyticsTracker.track(
                TelemetrySurface.PAY,
                TelemetryAction.FAIL,
                submitTarget,
                paymentFlowId,
                errorCode = error::class.java.simpleName,
                errorMessage = sanitizeErrorMessage(context, error.message ?: "", "Payment request failed.")
            )
        }
        noticeState.value = context.getString(
            R.string.payment_failed_notice,
            flowTitle,
            sanitizeErrorMessage(context, error.message ?: "", context.getString(R.string.error_try_again_moment))
        )
    }
    // Runs after either branch returns normally, so the submitting flag is cleared on success and
    // on failure alike.
    paymentSubmittingState.value = false
}

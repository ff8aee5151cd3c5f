/*
 * Enrolls the customer in overdraft and, once that succeeds, resubmits the payment that was
 * waiting on overdraft consent. The pending consent carries the payment fields: flow, recipient,
 * amount, PIN, biller, idempotency key and quote. These are replayed into submitPayment with
 * useOverdraft set to true, while the many state holders and stores are passed through untouched.
 * On failure the consent stays pending, submission is marked idle and a sanitized error notice is
 * shown.
 */
package com.garleza.superapp.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garleza.superapp.R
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
     * Suspends while the repository call runs, so it must be called from a coroutine. Enrollment
     * failures are caught and reported through the state holders rather than thrown or returned.
     */
    internal suspend fun enrollOverdraftAndContinue(
        repository: CustomerDashboardRepository,
        consent: PendingOverdraftConsent,
        pendingOverdraftConsentState: MutableState<PendingOverdraftConsent?>,
        paymentSubmittingState: MutableState<Boolean>,
        context: Context,
        enableRealSendMoney: Boolean,
        enableRealPayBill: Boolean,
        appSecuritySettings: AppSecuritySettings,
        customerPaymentIdentityStore: P2pOperationIdentityStore,
        resolveWalletId: (CustomerDashboard?) -> String,
        userIdentifier: String?,
        scope: CoroutineScope,
        analyticsTracker: AnalyticsTracker,
        onAuthorizeSensitiveAction: (String, () -> Unit) -> Unit,
        noticeState: MutableState<String?>,
        pendingCustomerPaymentQuoteState: MutableState<PendingCustomerPaymentQuote?>,
        apiBaseUrl: String,
        dashboardState: MutableState<CustomerDashboard?>,
        pendingCustomerPaymentPinState: MutableState<String?>,
        p2pSingleIdentityStore: P2pOperationIdentityStore,
        pendingSendMoneyConfirmationState: MutableState<PendingSendMoneyConfirmation?>,
        onWarmUpSession: suspend () -> Unit,
        loadDashboard: suspend (TelemetrySurface?, String?, String?) -> Unit,
        notificationsStore: InAppNotificationsStore,
        notificationsState: MutableState<List<InAppNotification>>,
        payRouteState: MutableState<PayRoute>,
        isBusinessApp: Boolean,
        transactionSuccessMessageState: MutableState<String?>,
        transactionSuccessReceiptDownloadingState: MutableState<Boolean>,
        transactionSuccessPageState: MutableState<TransactionSuccessPageState?>,
        selectedTabState: MutableState<AppTab>,
    ) {
        // runCatching wraps only the enrollment call, so any exception raised later inside
        // submitPayment is outside it and propagates to the caller.
        runCatching {
            repository.enrollOverdraft()
        }.onSuccess {
            // The consent has now been acted on, so it is cleared before the payment is replayed.
            pendingOverdraftConsentState.value = null
            // Submitting is reset to false before submitPayment runs, and that call is handed the
            // same holder for its own attempt.
            setPaymentSubmitting(paymentSubmittingState, false)
            // Reuses consent.idempotencyKey and consent.customerPaymentQuote instead of fresh
            // values and forces useOverdraft to true. The repository that performed the enrollment
            // is also passed in as dashboardRepository.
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
                dashboardRepository = repository,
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
                flow = consent.flow,
                recipient = consent.recipient,
                amount = consent.amount,
                reference = consent.reference,
                paymentPurpose = consent.paymentPurpose,
                pin = consent.transactionPin,
                billerCode = consent.billerCode,
                billerName = consent.billerName,
                telemetrySurface = consent.originSurface,
                sendMoneyPreview = consent.sendMoneyPreview,
                useOverdraft = true,
                confirmedIdempotencyKey = consent.idempotencyKey,
                overrideCustomerPaymentQuote = consent.customerPaymentQuote,
            )
        }.onFailure { error ->
            setPaymentSubmitting(paymentSubmittingState, false)
            // The thrown message, or an empty string when it has none, is passed with the
            // enrollment-failed string to sanitizeErrorMessage, and the result becomes the notice.
            // pendingOverdraftConsentState is left as it was.
            noticeState.value = sanitizeErrorMessage(
                context,
                error.message.orEmpty(),
                context.getString(R.string.overdraft_enrollment_failed),
            )
        }
    }

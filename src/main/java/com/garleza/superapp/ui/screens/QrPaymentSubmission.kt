/*
 * Submits a QR payment through the repository and then updates the Compose UI state from the
 * outcome. The wallet, reference, description and PIN are read from shared MutableState holders
 * when submit runs, so the values at that moment are what gets sent. On success it builds a
 * transaction record, posts a notice and an in-app notification, refreshes the dashboard and QR
 * history, clears the PIN and navigates home. On failure it posts a sanitized error notice and
 * records a FAIL analytics event. In both cases the submitting flag is cleared last.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garleza.superapp.R
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetryAction
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.api.QrPaymentRequestView
import com.garleza.superapp.api.QrResolveView
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.notifications.InAppNotification
import com.garleza.superapp.notifications.InAppNotificationsStore
import kotlinx.coroutines.CoroutineScope

/**
 * The caller supplies the amount and PIN already normalized, and passes in every state holder this
 * class writes.
 */
internal class QrPaymentSubmission(
    private val repository: CustomerDashboardRepository,
    private val payload: String,
    private val normalizedAmount: String,
    private val resolveWalletId: (CustomerDashboard?) -> String,
    private val normalizedTransactionPin: String,
    private val dashboardState: MutableState<CustomerDashboard?>,
    private val qrPayReferenceState: MutableState<String>,
    private val qrPayDescriptionState: MutableState<String>,
    private val context: Context,
    private val recipientLabel: String,
    private val loadDashboard: suspend (TelemetrySurface?, String?, String?) -> Unit,
    private val qrResolvedState: MutableState<QrResolveView?>,
    private val noticeState: MutableState<String?>,
    private val notificationsStore: InAppNotificationsStore,
    private val notificationsState: MutableState<List<InAppNotification>>,
    private val scope: CoroutineScope,
    private val qrHistoryLoadingState: MutableState<Boolean>,
    private val qrHistoryState: MutableState<List<QrPaymentRequestView>>,
    private val qrPayPinState: MutableState<String>,
    private val payRouteState: MutableState<PayRoute>,
    private val selectedTabState: MutableState<AppTab>,
    private val analyticsTracker: AnalyticsTracker,
    private val originSurface: TelemetrySurface,
    private val paymentSubmittingState: MutableState<Boolean>
) {
    /**
     * Failures are reported through the notice and analytics rather than thrown to the caller;
     * only cancellation is rethrown.
     */
    suspend fun submit() {
        runCatching {
            // The caller's resolver picks the wallet id from the current dashboard, which may
            // still be null.
            val requestWalletId = resolveWalletId(dashboardState.value)
            // A whitespace-only reference becomes null, so it is left out of the request rather
            // than sent as a blank string.
            val requestReference = qrPayReferenceState.value.trim().ifBlank { null }
            // A blank description falls back to a localized string built from the recipient label,
            // so the request always carries a description.
            val requestAnnotation = qrPayDescriptionState.value.trim().ifBlank {
                context.getString(R.string.qr_payment_description_format, recipientLabel)
            }
            // An empty normalized amount is sent as null. Exceptions from this call or from the
            // preparation steps above all end up in onFailure.
            repository.payQrPayload(
                payload = payload,
                amount = normalizedAmount.takeIf { it.isNotBlank() },
                walletId = requestWalletId,
                reference = requestReference,
                description = requestAnnotation,
                pin = normalizedTransactionPin
            )
        }.onSuccess { result ->
            val processedRequest = qrResolvedState.value
            // The reference is read from state again after the call returns, with the same trim
            // and blank-to-null rule.
            val submissionReference = qrPayReferenceState.value.trim().ifBlank { null }
            // Combines the payment result with the resolved QR data, which may be null, and the
            // wallet currency to build the record for the notification.
            val tx = qrResultToTransaction(
                result = result,
                processedRequest = processedRequest,
                normalizedAmount = normalizedAmount.takeIf { it.isNotBlank() },
                walletCurrency = dashboardState.value?.wallet?.currency,
                recipientLabel = recipientLabel,
                reference = submissionReference
            )
            val localizedPaymentType = context.getString(R.string.shortcut_qr_pay)
            // A missing or blank receipt number is shown as "-" in the success notice.
            val payQrNotice = context.getString(
                R.string.qr_pay_success_notice,
                result.receiptNumber?.takeIf { it.isNotBlank() } ?: "-"
            )
            noticeState.value = payQrNotice
            val completedPaymentMessage = context.getString(
                R.string.payment_completed_fallback,
                localizedPaymentType
            )
            // The localized QR pay label serves as the notification category and is also inserted
            // into its message.
            addTransactionNotification(
                context = context,
                notificationsStore = notificationsStore,
                notifications = notificationsState,
                category = localizedPaymentType,
                transaction = tx,
                text = completedPaymentMessage
            )
            // Reloads the dashboard with no telemetry arguments, so the balance reflects the
            // payment.
            loadDashboard(null, null, null)
            loadQrHistory(scope, qrHistoryLoadingState, repository, qrHistoryState, context, noticeState)
            // The PIN is cleared only on success; after a failure it stays in state for a retry.
            qrPayPinState.value = ""
            // Returns the pay flow to its menu and switches to the home tab.
            payRouteState.value = PayRoute.MENU
            selectedTabState.value = AppTab.HOME
        }.onFailure { throwable ->
            stopIfCancelled(throwable, paymentSubmittingState)
            // A null exception message becomes an empty string, and the generic try-again text is
            // passed as the fallback.
            val rawError = throwable.message.orEmpty()
            val fallbackError = context.getString(R.string.error_try_again_moment)
            val errorMessage = sanitizeErrorMessage(context, rawError, fallbackError)
            noticeState.value = context.getString(R.string.qr_pay_failed_notice, errorMessage)
            // The error code is the exception's simple class name, for example IOException.
            analyticsTracker.track(
                surface = originSurface,
                action = TelemetryAction.FAIL,
                target = "qr_pay_submit",
                errorCode = throwable::class.java.simpleName,
                errorMessage = errorMessage
            )
        }
        // Runs after either branch, re-enabling submission.
        paymentSubmittingState.value = false
    }
}

/*
 * Runs a confirmed agent cash withdrawal and writes its outcome into the caller's Compose state.
 * It warms up the session, executes the withdrawal through the dashboard repository and maps the
 * result to a transaction. On success it tracks analytics, clears the stored operation identity
 * and the pending confirmation, and remembers the agent as recent. It then adds an in-app
 * notification, shows the success page, reloads the dashboard and moves to the activity tab. On
 * failure it tracks analytics, shows a sanitized notice and reloads only for balance or wallet
 * errors.
 */
package com.garleza.superapp.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garleza.superapp.R
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetryAction
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.auth.SessionExpiredException
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.idempotency.P2pOperationIdentityStore
import com.garleza.superapp.notifications.InAppNotification
import com.garleza.superapp.notifications.InAppNotificationsStore
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.preferences.RecentAgentPreferenceItem

import java.time.Instant

/**
 * Warms up the session, submits the pending agent withdrawal and updates the UI state with the outcome.
 */
internal suspend fun submitAgentWithdrawFlow(
    warmUpSession: suspend () -> Unit,
    context: Context,
    notice: MutableState<String?>,
    paymentSubmitting: MutableState<Boolean>,
    dashboardRepository: CustomerDashboardRepository,
    pending: PendingAgentWithdrawConfirmation,
    customerPin: String,
    dashboard: MutableState<CustomerDashboard?>,
    submitTarget: String?,
    paymentFlowId: String?,
    paymentAnalyticsTracker: AnalyticsTracker,
    agentCashOutIdentityStore: P2pOperationIdentityStore,
    uiPreferencesStore: AppUiPreferencesStore,
    recentAgentScopeKey: String,
    selectedFlow: PaymentFlow,
    reloadDashboard: suspend (TelemetrySurface?, String?, String?) -> Unit,
    pendingAgentWithdrawConfirm: MutableState<PendingAgentWithdrawConfirmation?>,
    recentAgentSuggestions: MutableState<List<RecentAgentPreferenceItem>>,
    inAppNotificationsStore: InAppNotificationsStore,
    inAppNotifications: MutableState<List<InAppNotification>>,
    businessApp: Boolean,
    transactionSuccessMessage: MutableState<String?>,
    transactionSuccessReceiptDownloading: MutableState<Boolean>,
    transactionSuccessPage: MutableState<TransactionSuccessPageState?>,
    payRoute: MutableState<PayRoute>,
    selectedTab: MutableState<AppTab>,
    authorizationId: String? = null,
) {
    // Only an expired session or cancellation stops the flow. Any other warm-up failure is ignored
    // and the withdrawal is still submitted.
    val sessionOnlyGate = runCatching { warmUpSession() }
    // runCatching also catches cancellation, so each failure first goes through stopIfCancelled
    // before the session check.
    sessionOnlyGate.exceptionOrNull()?.let { throwable ->
        stopIfCancelled(throwable, paymentSubmitting)
        // The early return clears the submitting flag itself, because the reset at the end is
        // never reached.
        if (throwable is SessionExpiredException) {
            notice.value = context.getString(R.string.error_session_expired)
            paymentSubmitting.value = false
            return
        }
    }
    val prep = pending
    // The repository call and the mapping share one runCatching, so a mapping error is reported as
    // a failed payment too.
    val outcome = runCatching {
        val tx = dashboardRepository.executeAgentWithdrawal(prep.prepared, customerPin, authorizationId)
        // Currency is read after the call returns and stays null when no dashboard is loaded.
        val currency = dashboard.value?.wallet?.currency
        agentWithdrawResultToTransaction(tx, prep, currency)
    }
    outcome.onSuccess { tx ->
        if (submitTarget != null && paymentFlowId != null) {
            paymentAnalyticsTracker.track(
                surface = TelemetrySurface.PAY,
                action = TelemetryAction.SUCCESS,
                target = submitTarget,
                flowId = paymentFlowId,
                status = tx.status?.takeIf { it.isNotBlank() } ?: "success"
            )
        }
        // The stored identity for this owner scope is cleared only on success. The failure path
        // leaves it, and the pending confirmation, unchanged.
        agentCashOutIdentityStore.clear(prep.ownerScope)
        pendingAgentWithdrawConfirm.value = null
        // The suggestions state takes whatever list the store returns. lastUsedAt is an ISO-8601
        // UTC timestamp from Instant.toString.
        recentAgentSuggestions.value = uiPreferencesStore.rememberRecentAgent(
            recentAgentScopeKey,
            RecentAgentPreferenceItem(
                agentIdentifier = prep.agentIdentifier,
                agentName = prep.agentName,
                agentMsisdn = prep.agentMsisdn,
                lastUsedAt = Instant.now().toString()
            )
        )
        addTransactionNotification(
            context,
            inAppNotificationsStore,
            inAppNotifications,
            context.getString(selectedFlow.titleRes),
            tx,
            context.getString(R.string.payment_completed_fallback, context.getString(selectedFlow.titleRes))
        )
        // The fallback reference is the first non-blank of reference and id. If both are blank it
        // is null.
        presentTransactionSuccessPage(
            context = context,
            isBusinessApp = businessApp,
            dashboardState = dashboard,
            transactionSuccessMessageState = transactionSuccessMessage,
            receiptDownloadingState = transactionSuccessReceiptDownloading,
            transactionSuccessPageState = transactionSuccessPage,
            flow = selectedFlow,
            transaction = tx,
            fallbackBeneficiary = prep.agentIdentifier,
            fallbackAmount = prep.amount,
            fallbackReference = listOf(tx.reference, tx.id).firstOrNull { !it.isNullOrBlank() },
            providerName = prep.agentName,
            fee = prep.fee,
            totalDebit = prep.totalDebit
        )
        // The reload runs after the success page is set up. Passing all nulls gives it no
        // telemetry surface, target or flow.
        reloadDashboard(null, null, null)
        payRoute.value = PayRoute.MENU
        selectedTab.value = AppTab.ACTIVITY
    }.onFailure { throwable ->
        stopIfCancelled(throwable, paymentSubmitting)
        // The failure event carries the exception's simple class name. Its message uses a fixed
        // English fallback, while the user notice uses a localized one.
        if (submitTarget != null && paymentFlowId != null) {
            paymentAnalyticsTracker.track(
                surface = TelemetrySurface.PAY,
                action = TelemetryAction.FAIL,
                target = submitTarget,
                flowId = paymentFlowId,
                errorCode = throwable.javaClass.simpleName,
                errorMessage = sanitizeAgentWithdrawError(context, throwable.message.orEmpty(), "Payment request failed.")
            )
        }
        val detail = sanitizeAgentWithdrawError(context, throwable.message.orEmpty(), context.getString(R.string.error_try_again_moment))
        notice.value = context.getString(R.string.payment_failed_notice, context.getString(selectedFlow.titleRes), detail)
        // Both the raw message and the sanitized detail are checked, so a match in either one
        // triggers the reload.
        if (isBalanceOrWalletFailure(throwable.message, detail)) {
            reloadDashboard(null, null, null)
        }
    }
    // Both the success and failure paths fall through to here, so the submitting flag is lowered
    // after either outcome.
    paymentSubmitting.value = false
}

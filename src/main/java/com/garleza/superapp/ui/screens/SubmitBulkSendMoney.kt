/*
 * Checks a send-to-many draft, and once the user approves it, sends each entry in turn on a
 * coroutine. The outcome is reported through shared Compose state. The public function drops empty
 * rows, parses every recipient and amount, checks the PIN, builds one bulk key from a fingerprint
 * of the draft and sums the total. The private overload warms up the session, calls the repository
 * once per entry with a key derived from that bulk key, and then reports full success, full
 * failure or partial failure. paymentSubmitting is set to true inside the approval callback and
 * set back to false on session expiry and on each final branch.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garleza.superapp.R
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetryAction
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.api.TransactionView
import com.garleza.superapp.auth.SessionExpiredException
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.idempotency.P2pBulkDraftFingerprintEntry
import com.garleza.superapp.idempotency.P2pOperationIdentityStore
import com.garleza.superapp.idempotency.p2pBulkDraftFingerprint
import com.garleza.superapp.notifications.InAppNotification
import com.garleza.superapp.notifications.InAppNotificationsStore
import com.garleza.superapp.security.AppSecuritySettings
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The outer send-to-many submit: every entry needs a valid recipient and amount, at least two of
 * them, and the PIN four digits. The whole draft (entries in order, reference, wallet) keys one
 * stored bulk identity, so a retry of the same draft reuses the same per-entry keys and an entry
 * that already went through is not paid twice. After step-up approval the inner submit sends them.
 */
@Suppress("LongParameterList")
internal fun submitBulkSendMoney(
    context: Context,
    enableRealSendMoney: Boolean,
    appSecuritySettings: AppSecuritySettings,
    analyticsTracker: AnalyticsTracker,
    onAuthorizeSensitiveAction: (String, () -> Unit) -> Unit,
    notice: MutableState<String?>,
    dashboard: MutableState<CustomerDashboard?>,
    apiBaseUrl: String,
    userIdentifier: String,
    p2pBulkIdentityStore: P2pOperationIdentityStore,
    resolveWalletId: (CustomerDashboard) -> String,
    scope: CoroutineScope,
    paymentSubmitting: MutableState<Boolean>,
    loadDashboard: suspend (TelemetrySurface, String, String) -> Unit,
    onWarmUpSession: suspend () -> Unit,
    dashboardRepository: CustomerDashboardRepository,
    notificationsStore: InAppNotificationsStore,
    notifications: MutableState<List<InAppNotification>>,
    payRoute: MutableState<PayRoute>,
    selectedTab: MutableState<AppTab>,
    rawEntries: List<SendMoneyBatchEntry>,
    rawReference: String,
    pin: String,
    senderAnalyticsSurface: TelemetrySurface,
) {
    // Returns silently while a previous approved submit is still sending.
    if (paymentSubmitting.value) return
    val title = context.getString(R.string.send_money_bulk_title)
    if (!enableRealSendMoney) {
        notice.value = context.getString(R.string.payment_flow_available_later, title)
        return
    }
    // Only rows with both fields blank are dropped, so leftover empty form rows don't count. A row
    // with just one field filled stays and fails validation below. Example: rows A, B and an empty
    // third row give two entries, which passes the minimum.
    val entries = rawEntries.filterNot { it.recipient.isBlank() && it.amount.isBlank() }
    if (entries.size < 2) {
        notice.value = context.getString(R.string.send_money_bulk_minimum_notice)
        return
    }
    // The first bad row ends the whole submit through a non-local return from this lambda. The
    // notice gives its 1-based position, so index 2 is reported as row 3.
    val prepared = entries.mapIndexed { index, entry ->
        val recipientInput = parseSendMoneyRecipientInput(entry.recipient)
        if (recipientInput == null) {
            notice.value = context.getString(R.string.send_money_bulk_invalid_recipient_notice, index + 1)
            return
        }
        val amount = normalizePaymentAmount(entry.amount)
        if (amount == null) {
            notice.value = context.getString(R.string.send_money_bulk_invalid_recipient_amount_notice, index + 1)
            return
        }
        // The stored entry holds the display recipient and the normalized amount, so the
        // fingerprint is built from normalized values rather than raw typing. The BigDecimal is
        // kept only for the total.
        Triple(entry.copy(recipient = recipientInput.displayRecipient, amount = amount), recipientInput, BigDecimal(amount))
    }
    // Non-digits are removed before the check, so "12-34" becomes "1234" and passes, while "12345"
    // fails.
    val normalizedPin = pin.filter { it.isDigit() }
    if (!Regex("^\\d{4}$").matches(normalizedPin)) {
        notice.value = context.getString(R.string.payment_enter_valid_transaction_pin)
        return
    }
    // Null when no dashboard is loaded; the fingerprint then includes a null wallet.
    val walletId = dashboard.value?.let(resolveWalletId)
    val ownerScope = currentP2pOwnerScope(apiBaseUrl, userIdentifier, dashboard)
    val fingerprint = p2pBulkDraftFingerprint(
        prepared.map { (entry) -> P2pBulkDraftFingerprintEntry(entry.recipient, entry.amount, entry.label) },
        rawReference,
        walletId,
    )
    // bulkKey serves as the analytics flow id and as the prefix of every per-entry idempotency
    // key.
    val bulkKey = p2pBulkIdentityStore.idempotencyKey(ownerScope, fingerprint)
    // This relies on normalized amounts having at most two decimals, because setScale(2) without a
    // rounding mode throws if rounding is needed. Example: 10.5 and 20 give "30.50".
    val total = prepared.sumOf { it.third }.setScale(2).toPlainString()
    // The prompt shows the entry count, and nothing below runs unless the user approves.
    onAuthorizeSensitiveAction(context.getString(R.string.send_money_bulk_authorize_prompt, prepared.size)) {
        // The flag is raised before launching, so the guard at the top blocks re-entry while the
        // coroutine sends.
        paymentSubmitting.value = true
        analyticsTracker.track(senderAnalyticsSurface, TelemetryAction.SUBMIT, "send_money_bulk", flowId = bulkKey)
        scope.launch {
            // The loadDashboard adapter fills any null argument with this bulk flow's surface,
            // flow name and key.
            submitBulkSendMoney(
                preparedEntries = prepared,
                p2pBulkIdentityStore = p2pBulkIdentityStore,
                bulkOwnerScope = ownerScope,
                analyticsTracker = analyticsTracker,
                paymentFlowId = bulkKey,
                context = context,
                currencyCode = firstNonBlank(dashboard.value?.wallet?.currency, "E") ?: "E",
                totalPrincipal = total,
                loadDashboard = { surface, flow, correlation ->
                    loadDashboard(surface ?: senderAnalyticsSurface, flow ?: "send_money_bulk", correlation ?: bulkKey)
                },
                onWarmUpSession = onWarmUpSession,
                notice = notice,
                paymentSubmitting = paymentSubmitting,
                dashboardRepository = dashboardRepository,
                reference = rawReference.trim(),
                normalizedTransactionPin = normalizedPin,
                bulkIdempotencyKey = bulkKey,
                notificationsStore = notificationsStore,
                notifications = notifications,
                payRoute = payRoute,
                selectedTab = selectedTab,
            )
        }
    }
}

/**
 * Sends the prepared entries one by one and sorts the results into successes and failures before
 * choosing one outcome branch.
 */
private suspend fun submitBulkSendMoney(
    preparedEntries: List<Triple<SendMoneyBatchEntry, SendMoneyRecipientInput, BigDecimal>>,
    p2pBulkIdentityStore: P2pOperationIdentityStore,
    bulkOwnerScope: String,
    analyticsTracker: AnalyticsTracker,
    paymentFlowId: String,
    context: Context,
    currencyCode: String,
    totalPrincipal: String,
    loadDashboard: suspend (
        surface: TelemetrySurface?,
        flowName: String?,
        correlationId: String?,
    ) -> Unit,
    onWarmUpSession: suspend () -> Unit,
    notice: MutableState<String?>,
    paymentSubmitting: MutableState<Boolean>,
    dashboardRepository: CustomerDashboardRepository,
    reference: String,
    normalizedTransactionPin: String,
    bulkIdempotencyKey: String,
    notificationsStore: InAppNotificationsStore,
    notifications: MutableState<List<InAppNotification>>,
    payRoute: MutableState<PayRoute>,
    selectedTab: MutableState<AppTab>,
) {
    // Only an expired session or cancellation aborts the submission here; any other warm-up
    // failure is ignored and sending goes ahead.
    val sessionWarmUp = runCatching { onWarmUpSession() }
    sessionWarmUp.exceptionOrNull()?.let { throwable ->
        stopIfCancelled(throwable, paymentSubmitting)
        if (throwable is SessionExpiredException) {
            notice.value = context.getString(R.string.error_session_expired)
            paymentSubmitting.value = false
            return
        }
    }

    // Both lists fill in entry order, and every entry lands in exactly one of them.
    val successfulTransactions = mutableListOf<TransactionView>()
    val failedEntries = mutableListOf<Pair<SendMoneyBatchEntry, String>>()

    // A failed entry doesn't stop later ones. Each entry's key is the bulk key plus its 1-based
    // index, so with key K the third entry always sends "K-3".
    preparedEntries.forEachIndexed { index, (entry, recipientInput) ->
        runCatching {
            // A blank reference is sent as null. The description uses the entry label when
            // present, otherwise the display recipient.
            dashboardRepository.sendMoneyWithFallbackRecipients(
                recipients = recipientInput.apiRecipients,
                amount = entry.amount,
                reference = reference.takeIf { it.isNotBlank() },
                description = context.getString(
                    R.string.payment_description_send_money,
                    entry.label ?: recipientInput.displayRecipient,
                ),
                transactionPin = normalizedTransactionPin,
                idempotencyKey = "$bulkIdempotencyKey-${index + 1}",
            )
        }.onSuccess { transaction ->
            successfulTransactions += transaction
            // Each successful transaction gets its own in-app notification under the bulk title.
            addTransactionNotification(
                context = context,
                notificationsStore = notificationsStore,
                notifications = notifications,
                category = context.getString(R.string.send_money_bulk_title),
                transaction = transaction,
                text = context.getString(
                    R.string.payment_completed_fallback,
                    context.getString(R.string.send_money_bulk_title),
                ),
            )
        }.onFailure { throwable ->
            stopIfCancelled(throwable, paymentSubmitting)
            // A null exception message is passed as an empty string, and the sanitizer is given a
            // generic try-again fallback.
            failedEntries += entry to sanitizeRecipientLookupError(
                context = context,
                rawMessage = throwable.message.orEmpty(),
                fallback = context.getString(R.string.error_try_again_moment),
            )
        }
    }

    when {
        // The stored bulk identity for this owner scope is cleared only when every entry
        // succeeded. After any failure it is kept, so the same draft yields the same keys.
        failedEntries.isEmpty() -> {
            p2pBulkIdentityStore.clear(bulkOwnerScope)
            analyticsTracker.track(
                surface = TelemetrySurface.PAY,
                action = TelemetryAction.SUCCESS,
                target = "send_money_bulk",
                flowId = paymentFlowId,
                status = "success",
            )
            // Here the reported total is the sum of all entries, since every one succeeded.
            notice.value = context.getString(
                R.string.send_money_bulk_success_notice,
                successfulTransactions.size,
                formatMoneyNoDecimals(currencyCode, totalPrincipal),
            )
            // Passing nulls makes the adapter use the bulk surface, flow name and key.
            loadDashboard(null, null, null)
            // Only full success navigates away, back to the pay menu and the home tab.
            payRoute.value = PayRoute.MENU
            selectedTab.value = AppTab.HOME
            paymentSubmitting.value = false
        }

        // Reached only when at least one entry failed, so this means none succeeded. The dashboard
        // is not reloaded because nothing was sent.
        successfulTransactions.isEmpty() -> {
            // Only the first failure's message is shown and tracked, even when several entries
            // failed.
            val failureMessage = failedEntries.first().second
            analyticsTracker.track(
                surface = TelemetrySurface.PAY,
                action = TelemetryAction.FAIL,
                target = "send_money_bulk",
                flowId = paymentFlowId,
                errorCode = "BulkSendFailed",
                errorMessage = failureMessage,
            )
            notice.value = context.getString(R.string.send_money_bulk_failed_notice, failureMessage)
            paymentSubmitting.value = false
        }

        else -> {
            // A partial result: some entries went through and some failed, and the user stays on
            // the current pay route.
            val failureMessage = failedEntries.first().second
            analyticsTracker.track(
                surface = TelemetrySurface.PAY,
                action = TelemetryAction.FAIL,
                target = "send_money_bulk",
                flowId = paymentFlowId,
                errorCode = "BulkSendPartial",
                errorMessage = failureMessage,
            )
            notice.value = context.getString(
                R.string.send_money_bulk_partial_notice,
                successfulTransactions.size,
                failedEntries.size,
                failureMessage,
            )
            // The dashboard is reloaded so the balance reflects the entries that were sent.
            loadDashboard(null, null, null)
            paymentSubmitting.value = false
        }
    }
}

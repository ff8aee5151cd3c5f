/*
 * Runs the QR page of the pay tab. All of its state lives in Compose MutableState holders that the
 * caller passes in. A payload comes either from the ML Kit scanner or from the text field.
 * resolveQrFlowPayload fetches whom the payload pays and prefills the pay form. submitQrPayment
 * then checks the amount and PIN, asks for step-up approval and hands everything to
 * QrPaymentSubmission. createQrPaymentRequest makes the user's own request and then reloads the
 * list through loadQrHistory. The pay tab's paymentSubmitting flag ties these together: pay and
 * request return early while it is up, the page disables its scan, resolve and request buttons,
 * and resolve and request lower it themselves when their call ends.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garleza.superapp.R
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetryAction
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.api.QrPayResultView
import com.garleza.superapp.api.QrPaymentRequestView
import com.garleza.superapp.api.QrResolveView
import com.garleza.superapp.api.TransactionView
import com.garleza.superapp.business.OrgUnitContext
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.notifications.InAppNotification
import com.garleza.superapp.notifications.InAppNotificationsStore
import com.garleza.superapp.security.AppSecuritySettings
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/*
 * The QR journey of the pay tab: scan (or paste) a code, resolve it and pay it; ask to be paid with
 * a payment request of one's own; and the list of one's requests.
 */

/** Opens the QR page on the pay tab from [surface], noting which workspace asked for it. */
internal fun openQrJourney(
    isBusinessApp: Boolean,
    context: Context,
    analyticsTracker: AnalyticsTracker,
    orgUnitContext: State<OrgUnitContext?>,
    notice: MutableState<String?>,
    payRoute: MutableState<PayRoute>,
    selectedTab: MutableState<AppTab>,
    surface: TelemetrySurface,
) {
    // Logs the open with the workspace kind and, when a unit is selected, its unit code.
    // listOfNotNull drops the unit pair when there is no unit code, so a customer with no org unit
    // sends only workspace=customer.
    analyticsTracker.track(
        surface = surface,
        action = TelemetryAction.CLICK,
        target = "open_qr_journey",
        metadata = listOfNotNull(
            "workspace" to if (isBusinessApp) "business" else "customer",
            orgUnitContext.value?.selectedUnit?.unitCode?.let { "unit" to it },
        ).toMap(),
    )
    // Clears a notice left from the previous screen so it does not appear on the QR page.
    notice.value = null
    // Sets both the route and the tab, so the pay tab opens directly on the scan page rather than
    // on whichever pay route was shown last.
    payRoute.value = PayRoute.SCAN_QR
    selectedTab.value = AppTab.PAY
}

/**
 * These setters store the text exactly as typed, with no trimming or filtering. Trimming, digit
 * filtering and range checks happen only when submitQrPayment or createQrPaymentRequest reads the
 * values.
 */
internal fun setQrPayPin(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setQrRequestAccountNumber(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setQrRequestAmount(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setQrRequestExpiryMinutes(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setQrRequestNote(state: MutableState<String>, value: String) {
    state.value = value
}

/** The fixed amount a resolved code asks for, when it asks for one. */
internal fun QrResolveView.fixedAmount(): String? =
    firstNonBlank(paymentRequest?.amount, merchant?.amount, biller?.amount)

/** Who a resolved code pays. */
internal fun QrResolveView.payeeLabel(context: Context): String = firstNonBlank(
    payee?.payeeName,
    merchant?.merchantName,
    biller?.billerName?.let { name -> listOfNotNull(name, biller.accountNumber).joinToString(" · ") },
    paymentRequest?.payeeRef,
) ?: context.getString(R.string.qr_payee_fallback)

/** Opens the code scanner; a read code fills the payload and is resolved at once. */
internal fun startQrScanner(
    context: Context,
    noticeDelegate: MutableState<String?>,
    qrPayloadInputDelegate: MutableState<String>,
    scope: CoroutineScope,
    paymentSubmittingDelegate: MutableState<Boolean>,
    dashboardRepository: CustomerDashboardRepository,
    qrResolvedDelegate: MutableState<QrResolveView?>,
    qrPayAmountDelegate: MutableState<String>,
    qrPayDescriptionDelegate: MutableState<String>,
) {
    // The ML Kit code scanner returns a Task, and its success, cancel or failure listener reports
    // the outcome. Only a success with a non-empty value goes on to resolve.
    GmsBarcodeScanning.getClient(context).startScan()
        .addOnSuccessListener { barcode ->
            val raw = barcode.rawValue?.trim()
            // A code with no raw text, or only whitespace, is reported and not resolved, and the
            // payload field keeps its previous text.
            if (raw.isNullOrEmpty()) {
                noticeDelegate.value = context.getString(R.string.qr_scan_empty_result)
                return@addOnSuccessListener
            }
            // The payload is written to the shared state first because resolveQrFlowPayload reads
            // it from qrPayloadInputDelegate, not from a parameter.
            qrPayloadInputDelegate.value = raw
            resolveQrFlowPayload(
                context, scope, qrPayloadInputDelegate, noticeDelegate, paymentSubmittingDelegate, dashboardRepository,
                qrResolvedDelegate, qrPayAmountDelegate, qrPayDescriptionDelegate,
            )
        }
        .addOnCanceledListener { noticeDelegate.value = context.getString(R.string.qr_scan_cancelled) }
        .addOnFailureListener { noticeDelegate.value = context.getString(R.string.qr_scan_failed) }
}

/** Resolves the payload: who it pays and what amount it asks for, which prefill the pay form. */
internal fun resolveQrFlowPayload(
    context: Context,
    scope: CoroutineScope,
    qrPayloadInputDelegate: MutableState<String>,
    noticeDelegate: MutableState<String?>,
    paymentSubmittingDelegate: MutableState<Boolean>,
    dashboardRepository: CustomerDashboardRepository,
    qrResolvedDelegate: MutableState<QrResolveView?>,
    qrPayAmountDelegate: MutableState<String>,
    qrPayDescriptionDelegate: MutableState<String>,
) {
    // The payload is trimmed, so text made only of spaces counts as empty and never reaches the
    // repository.
    val payload = qrPayloadInputDelegate.value.trim()
    if (payload.isEmpty()) {
        noticeDelegate.value = context.getString(R.string.qr_payload_required)
        return
    }
    // The busy flag is raised and the old result cleared before the launch. The pay card therefore
    // disappears, and submitQrPayment refuses to pay until this resolve succeeds.
    paymentSubmittingDelegate.value = true
    qrResolvedDelegate.value = null
    scope.launch {
        // runCatching turns any exception from resolveQrPayload into the failure branch, which
        // leaves the resolved state null.
        runCatching { dashboardRepository.resolveQrPayload(payload) }
            .onSuccess { resolved ->
                qrResolvedDelegate.value = resolved
                // The pay amount is overwritten even when the code has no fixed amount, in that
                // case with an empty string, so an amount typed for an earlier code does not carry
                // over.
                qrPayAmountDelegate.value = resolved.fixedAmount().orEmpty()
                // The description takes the first non-blank note, checking the payment request
                // first, then the merchant, then the biller.
                qrPayDescriptionDelegate.value =
                    firstNonBlank(resolved.paymentRequest?.note, resolved.merchant?.note, resolved.biller?.note).orEmpty()
            }
            .onFailure {
                // The service's message goes through sanitizeErrorMessage, with a generic
                // fallback, before it is placed in the notice.
                noticeDelegate.value = context.getString(
                    R.string.qr_resolve_failed,
                    sanitizeErrorMessage(context, it.message, context.getString(R.string.error_try_again_moment)),
                )
            }
        // Runs after either branch, so the busy flag is lowered whether resolving succeeded or
        // failed.
        paymentSubmittingDelegate.value = false
    }
}

/** Checks the pay form, asks for step-up approval, then runs [QrPaymentSubmission]. */
internal fun submitQrPayment(
    context: Context,
    appSecuritySettings: AppSecuritySettings,
    onAuthorizeSensitiveAction: (actionType: String, action: () -> Unit) -> Unit,
    qrPayloadInputDelegate: MutableState<String>,
    qrResolvedDelegate: MutableState<QrResolveView?>,
    noticeDelegate: MutableState<String?>,
    qrPayAmountDelegate: MutableState<String>,
    qrPayPinDelegate: MutableState<String>,
    dashboardDelegate: MutableState<CustomerDashboard?>,
    scope: CoroutineScope,
    paymentSubmittingDelegate: MutableState<Boolean>,
    dashboardRepository: CustomerDashboardRepository,
    resolveWalletId: (CustomerDashboard) -> String,
    qrPayReferenceDelegate: MutableState<String>,
    qrPayDescriptionDelegate: MutableState<String>,
    loadDashboard: suspend (TelemetrySurface, String, String) -> Unit,
    notificationsStore: InAppNotificationsStore,
    notificationsDelegate: MutableState<List<InAppNotification>>,
    qrHistoryLoadingDelegate: MutableState<Boolean>,
    qrHistoryDelegate: MutableState<List<QrPaymentRequestView>>,
    payRouteDelegate: MutableState<PayRoute>,
    selectedTabDelegate: MutableState<AppTab>,
    analyticsTracker: AnalyticsTracker,
    telemetrySurface: TelemetrySurface,
) {
    // Returns silently while a resolve, payment or request holds the busy flag, so a second tap
    // while busy does nothing.
    if (paymentSubmittingDelegate.value) return
    val payload = qrPayloadInputDelegate.value.trim()
    val resolved = qrResolvedDelegate.value
    // Both checks are needed because the text can be set while the resolved code is null, for
    // example after editing the field or after a failed resolve.
    if (payload.isEmpty() || resolved == null) {
        noticeDelegate.value = context.getString(R.string.qr_payload_required)
        return
    }
    // A code with a fixed amount is paid as it asks; otherwise the typed amount must be valid.
    val amount = resolved.fixedAmount()?.let { normalizePaymentAmount(it) ?: it }
        ?: normalizePaymentAmount(qrPayAmountDelegate.value)
    // amount is null only when the code has no fixed amount and normalizePaymentAmount rejects the
    // typed text. A fixed amount that does not normalize is still used in its raw form, so a
    // fixed-amount code never stops here.
    if (amount == null) {
        noticeDelegate.value = context.getString(R.string.payment_enter_valid_amount)
        return
    }
    // Non-digits are dropped before the length check. For example, "12 34" becomes "1234" and
    // passes, while "123" or "12345" fails.
    val pin = qrPayPinDelegate.value.filter { it.isDigit() }
    if (pin.length != 4) {
        noticeDelegate.value = context.getString(R.string.payment_enter_valid_transaction_pin)
        return
    }
    // Nothing below runs until the caller's authorization callback invokes the lambda. A declined
    // approval therefore leaves the busy flag down and records no telemetry.
    onAuthorizeSensitiveAction(context.getString(R.string.shortcut_qr_pay)) {
        // The flag is raised inside the approved action rather than before approval, and it is
        // handed to QrPaymentSubmission along with the rest of the pay state.
        paymentSubmittingDelegate.value = true
        analyticsTracker.track(telemetrySurface, TelemetryAction.SUBMIT, "qr_pay_submit")
        // The wallet id is derived from whatever dashboard the submission supplies, and is an
        // empty string when there is none. The reload lambda replaces a null surface, source and
        // detail with this screen's surface, "qr_pay_submit" and an empty string.
        val submission = QrPaymentSubmission(
            dashboardRepository, payload, amount, { dashboard -> dashboard?.let(resolveWalletId).orEmpty() }, pin,
            dashboardDelegate, qrPayReferenceDelegate, qrPayDescriptionDelegate, context, resolved.payeeLabel(context),
            { surface, source, detail -> loadDashboard(surface ?: telemetrySurface, source ?: "qr_pay_submit", detail.orEmpty()) },
            qrResolvedDelegate, noticeDelegate, notificationsStore, notificationsDelegate, scope,
            qrHistoryLoadingDelegate, qrHistoryDelegate, qrPayPinDelegate, payRouteDelegate, selectedTabDelegate,
            analyticsTracker, telemetrySurface, paymentSubmittingDelegate,
        )
        // The submission runs in the caller's scope, so it continues after this function returns.
        scope.launch { submission.submit() }
    }
}

/**
 * Creates a payment request: an optional amount, a note and minutes until it expires; the business
 * app asks on behalf of the selected unit (its till, or its account for a biller).
 */
internal fun createQrPaymentRequest(
    context: Context,
    isBusinessApp: Boolean,
    scope: CoroutineScope,
    qrRequestAmountDelegate: MutableState<String>,
    noticeDelegate: MutableState<String?>,
    qrRequestExpiryMinutesDelegate: MutableState<String>,
    orgUnitContextDelegate: MutableState<OrgUnitContext?>,
    qrRequestAccountNumberDelegate: MutableState<String>,
    paymentSubmittingDelegate: MutableState<Boolean>,
    dashboardRepository: CustomerDashboardRepository,
    dashboardDelegate: MutableState<CustomerDashboard?>,
    qrRequestNoteDelegate: MutableState<String>,
    qrLastRequestDelegate: MutableState<QrPaymentRequestView?>,
    qrPayloadInputDelegate: MutableState<String>,
    qrHistoryLoadingDelegate: MutableState<Boolean>,
    qrHistoryDelegate: MutableState<List<QrPaymentRequestView>>,
) {
    // As on the pay path, this returns without a notice while the busy flag is up.
    if (paymentSubmittingDelegate.value) return
    // An empty amount is allowed and sent as null, while text that normalizePaymentAmount rejects
    // stops here with the invalid-amount notice.
    val rawAmount = qrRequestAmountDelegate.value.trim()
    val amount = if (rawAmount.isEmpty()) null else normalizePaymentAmount(rawAmount)
    if (rawAmount.isNotEmpty() && amount == null) {
        noticeDelegate.value = context.getString(R.string.payment_enter_valid_amount)
        return
    }
    // Expiry must parse as a whole number from 1 to 1440 minutes, which is one day. "30" passes,
    // while "0", "1441", "15.5" or an empty field gives null and the expiry notice.
    val minutes = qrRequestExpiryMinutesDelegate.value.trim().toIntOrNull()?.takeIf { it in 1..1440 }
    if (minutes == null) {
        noticeDelegate.value = context.getString(R.string.qr_request_invalid_expiry)
        return
    }
    // Only the business app uses the selected unit. In the customer app, the target type, till
    // number and unit code are all sent as null.
    val unit = if (isBusinessApp) orgUnitContextDelegate.value?.selectedUnit else null
    // The flag is raised only after all validation, so a rejected form never leaves it set.
    paymentSubmittingDelegate.value = true
    scope.launch {
        runCatching {
            // Currency comes from the loaded wallet and is null if no dashboard has loaded. A
            // blank note or account number is sent as null rather than as an empty string.
            dashboardRepository.createQrPaymentRequest(
                amount = amount,
                currency = dashboardDelegate.value?.wallet?.currency,
                note = qrRequestNoteDelegate.value.trim().ifBlank { null },
                expiresInMinutes = minutes,
                targetType = unit?.unitType,
                tillNumber = unit?.tillNumber,
                unitCode = unit?.unitCode,
                accountNumber = qrRequestAccountNumberDelegate.value.trim().ifBlank { null },
            )
        }.onSuccess { request ->
            qrLastRequestDelegate.value = request
            // The pay side starts clean, so one's own code is not paid by mistake.
            qrPayloadInputDelegate.value = ""
            // Amount and note are reset, while the expiry and account number stay filled for the
            // next request.
            qrRequestAmountDelegate.value = ""
            qrRequestNoteDelegate.value = ""
            noticeDelegate.value = context.getString(R.string.qr_request_success_notice)
            // The busy flag is lowered before the history reload, which tracks its own loading
            // flag.
            paymentSubmittingDelegate.value = false
            loadQrHistory(scope, qrHistoryLoadingDelegate, dashboardRepository, qrHistoryDelegate, context, noticeDelegate)
        }.onFailure {
            // On failure the form is left as typed, so the same values can be submitted again.
            noticeDelegate.value = context.getString(
                R.string.qr_request_failed_notice,
                sanitizeErrorMessage(context, it.message, context.getString(R.string.error_try_again_moment)),
            )
            paymentSubmittingDelegate.value = false
        }
    }
}

/** Loads the customer's payment requests, newest first. */
internal fun loadQrHistory(
    scope: CoroutineScope,
    qrHistoryLoadingDelegate: MutableState<Boolean>,
    dashboardRepository: CustomerDashboardRepository,
    qrHistoryDelegate: MutableState<List<QrPaymentRequestView>>,
    context: Context,
    noticeDelegate: MutableState<String?>,
) {
    // The loading flag is set before the launch, so the page shows no empty-list message while the
    // fetch runs.
    qrHistoryLoadingDelegate.value = true
    scope.launch {
        // On failure the previous list is kept and only a notice is shown.
        runCatching { dashboardRepository.listMyQrRequests() }
            .onSuccess { qrHistoryDelegate.value = it }
            .onFailure { noticeDelegate.value = context.getString(R.string.qr_history_load_failed) }
        // Lowered after both outcomes.
        qrHistoryLoadingDelegate.value = false
    }
}

/** A paid code as the transaction the notifications show. */
internal fun qrResultToTransaction(
    result: QrPayResultView,
    processedRequest: QrResolveView?,
    normalizedAmount: String?,
    walletCurrency: String?,
    recipientLabel: String,
    reference: String?,
): TransactionView = TransactionView(
    id = firstNonBlank(result.paymentRequestId, result.receiptNumber),
    type = "QR_PAYMENT",
    direction = "DEBIT",
    amount = normalizedAmount ?: processedRequest?.fixedAmount(),
    currency = firstNonBlank(processedRequest?.paymentRequest?.currency, processedRequest?.merchant?.currency, walletCurrency),
    reference = reference,
    description = recipientLabel,
    timestamp = Instant.now().toString(),
    status = "COMPLETED",
    receiptNumber = result.receiptNumber,
    merchantName = processedRequest?.merchant?.merchantName,
)

/** The QR page: scan or paste and pay, request a payment, and the requests made so far. */
@Composable
internal fun QrJourneyPage(
    pay: PayTabState,
    isBusinessApp: Boolean,
    dashboardRepository: CustomerDashboardRepository,
    appSecuritySettings: AppSecuritySettings,
    onAuthorizeSensitiveAction: (String, () -> Unit) -> Unit,
    analyticsTracker: AnalyticsTracker,
    loadDashboard: suspend (TelemetrySurface?, String?, String?) -> Unit,
    scope: CoroutineScope,
    notice: MutableState<String?>,
    dashboard: MutableState<CustomerDashboard?>,
    orgUnitContext: MutableState<OrgUnitContext?>,
    notificationsStore: InAppNotificationsStore,
    notifications: MutableState<List<InAppNotification>>,
    payRoute: MutableState<PayRoute>,
    selectedTab: MutableState<AppTab>,
) {
    val context = LocalContext.current
    // remember keeps these holders across recompositions, but they are created anew whenever the
    // page re-enters composition, so a half-filled form is not kept once the page leaves.
    val payload = remember { QrPayloadInputInit() }
    val resolved = remember { mutableStateOf<QrResolveView?>(null) }
    val payAmount = remember { QrPayAmountInit() }
    val payReference = remember { QrPayReferenceInit() }
    val payDescription = remember { QrPayDescriptionInit() }
    val payPin = remember { QrPayPinInit() }
    val requestAmount = remember { QrRequestAmountInit() }
    val requestNote = remember { AppShellQrRequestNote() }
    val requestExpiry = remember { QrRequestExpiryMinutesInit() }
    val requestAccount = remember { QrRequestAccountNumberInit() }
    val lastRequest = remember { mutableStateOf<QrPaymentRequestView?>(null) }
    val history = remember { mutableStateOf<List<QrPaymentRequestView>>(emptyList()) }
    val historyLoading = remember { mutableStateOf(false) }
    // busy is the pay tab's shared flag rather than a local one, so a payment, resolve or request
    // started anywhere on the tab disables these buttons.
    val busy = pay.paymentSubmitting
    val loadHistory = remember { QrHistoryLoader(scope, historyLoading, dashboardRepository, history, context, notice) }
    // The history loads when the page enters composition, and again only if a different repository
    // is passed.
    LaunchedEffect(dashboardRepository) { loadHistory() }

    Text(stringResource(R.string.qr_subtitle), style = MaterialTheme.typography.bodyMedium)
    Text(stringResource(R.string.qr_scan_section_title), style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 12.dp))
    Button(
        onClick = QrScannerStarter(context, notice, payload, scope, busy, dashboardRepository, resolved, payAmount, payDescription),
        enabled = !busy.value,
        modifier = Modifier.fillMaxWidth(),
    ) { Text(stringResource(R.string.qr_scan_action)) }
    // Any edit to the payload drops the resolved code, which hides the pay card until the new text
    // is resolved.
    OutlinedTextField(
        value = payload.value,
        onValueChange = { payload.value = it; resolved.value = null },
        label = { Text(stringResource(R.string.qr_payload_label)) },
        placeholder = { Text(stringResource(R.string.qr_payload_placeholder)) },
        modifier = Modifier.fillMaxWidth(),
    )
    OutlinedButton(
        onClick = QrResolveStarter(context, scope, payload, notice, busy, dashboardRepository, resolved, payAmount, payDescription),
        enabled = !busy.value,
        modifier = Modifier.fillMaxWidth(),
    ) { Text(stringResource(R.string.qr_resolve_action)) }
    // The pay card appears only after a resolve has succeeded and the payload has not been edited
    // since.
    resolved.value?.let { code ->
        Card(modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
            // A fixed amount is shown through money with the wallet's currency. A code without a
            // fixed amount shows the not-provided text instead.
            QrJourneyPageColumnContent(
                payeeLabel = code.payeeLabel(context),
                resolvedAmountLabel = code.fixedAmount()?.let { money(it, dashboard.value?.wallet?.currency) }
                    ?: stringResource(R.string.qr_amount_not_provided),
                payAmount = payAmount.value,
                onPayAmountChanged = QrPayAmountUpdater(payAmount),
                payReference = payReference.value,
                onPayReferenceChanged = QrPayReferenceUpdater(payReference),
                payDescription = payDescription.value,
                onPayDescriptionChanged = QrPayDescriptionUpdater(payDescription),
                payPin = payPin.value,
                onPayPinChanged = QrPayPinUpdate(payPin),
                isSubmitting = busy.value,
                onPay = QrPaymentSubmitter(
                    context, appSecuritySettings, onAuthorizeSensitiveAction, payload, resolved, notice, payAmount, payPin,
                    dashboard, scope, busy, dashboardRepository, { it.wallet.id.orEmpty() }, payReference, payDescription,
                    loadDashboard, notificationsStore, notifications, historyLoading, history, payRoute, selectedTab,
                    analyticsTracker,
                ),
            )
        }
    }

    Text(stringResource(R.string.qr_request_section_title), style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 16.dp))
    OutlinedTextField(
        value = requestAmount.value,
        onValueChange = QrRequestAmountUpdate(requestAmount),
        label = { Text(stringResource(R.string.payment_amount_label)) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        modifier = Modifier.fillMaxWidth(),
    )
    OutlinedTextField(
        value = requestNote.value,
        onValueChange = QrRequestNoteUpdate(requestNote),
        label = { Text(stringResource(R.string.qr_request_note_label)) },
        modifier = Modifier.fillMaxWidth(),
    )
    OutlinedTextField(
        value = requestExpiry.value,
        onValueChange = QrRequestExpiryMinutesUpdate(requestExpiry),
        label = { Text(stringResource(R.string.qr_request_expiry_label)) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        modifier = Modifier.fillMaxWidth(),
    )
    // Only the business app shows the account field. createQrPaymentRequest reads this state in
    // both apps and sends null when it is blank.
    if (isBusinessApp) {
        OutlinedTextField(
            value = requestAccount.value,
            onValueChange = QrRequestAccountNumberUpdate(requestAccount),
            label = { Text(stringResource(R.string.payment_account_number_label)) },
            modifier = Modifier.fillMaxWidth(),
        )
    }
    Button(
        onClick = QrRequestCreator(
            context, isBusinessApp, scope, requestAmount, notice, requestExpiry, orgUnitContext, requestAccount, busy,
            dashboardRepository, dashboard, requestNote, lastRequest, payload, historyLoading, history,
        ),
        enabled = !busy.value,
        modifier = Modifier.fillMaxWidth(),
    ) { Text(stringResource(R.string.qr_request_action)) }
    // Shows the latest request's code, and also its payload text when the service returned one.
    lastRequest.value?.let { request ->
        Text(stringResource(R.string.qr_request_created_code, request.requestCode.orEmpty()), style = MaterialTheme.typography.titleSmall)
        request.payload?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
    }

    Text(stringResource(R.string.qr_history_title), style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 16.dp))
    // The empty message waits until loading ends, so it does not appear during a fetch.
    if (history.value.isEmpty() && !historyLoading.value) Text(stringResource(R.string.qr_history_empty))
    // Each request is laid out in a plain Column rather than a lazy list, so the whole history is
    // composed at once.
    history.value.forEach { request ->
        Column(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // The title is the note when it is non-blank, and otherwise the request code.
            Text(firstNonBlank(request.note, request.requestCode).orEmpty(), style = MaterialTheme.typography.bodyMedium)
            Text(
                stringResource(
                    R.string.qr_history_amount_status,
                    request.amount?.let { money(it, request.currency) } ?: stringResource(R.string.qr_amount_not_provided),
                    request.status.orEmpty(),
                ),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

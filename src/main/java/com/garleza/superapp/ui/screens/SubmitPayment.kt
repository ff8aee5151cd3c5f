package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garleza.superapp.R
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetryAction
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.api.NpsOutboundResultView
import com.garleza.superapp.api.PaymentOperationResultView
import com.garleza.superapp.api.ProductPurchaseResponse
import com.garleza.superapp.api.TransactionView
import com.garleza.superapp.api.normalizeEswatiniMobileNumber
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.idempotency.P2pOperationIdentityStore
import com.garleza.superapp.idempotency.customerPaymentDraftFingerprint
import com.garleza.superapp.idempotency.p2pSingleDraftFingerprint
import com.garleza.superapp.notifications.InAppNotification
import com.garleza.superapp.notifications.InAppNotificationsStore
import com.garleza.superapp.preferences.PaymentFavoritePreferenceItem
import com.garleza.superapp.security.AppSecuritySettings
import java.time.Instant
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The outer payment submit of send money, pay bill, pay merchant and mobile-to-bank. It checks the
 * amount and recipient, then works in two steps: without a preview (send money) or quote (bill,
 * merchant) it fetches one for the customer to confirm; with one and a four-digit PIN it asks for
 * step-up approval and launches [submitPaymentFlow] under one idempotency key per draft. An
 * overdraft replay passes [useOverdraft] with the consent's key and quote, and goes straight on.
 */
@Suppress("LongParameterList")
internal fun submitPayment(
    context: Context,
    enableRealSendMoney: Boolean,
    enableRealPayBill: Boolean,
    appSecuritySettings: AppSecuritySettings,
    customerPaymentIdentityStore: P2pOperationIdentityStore,
    resolveWalletId: (CustomerDashboard) -> String?,
    userIdentifier: String?,
    scope: CoroutineScope,
    analyticsTracker: AnalyticsTracker,
    onAuthorizeSensitiveAction: (String, () -> Unit) -> Unit,
    noticeState: MutableState<String?>,
    pendingCustomerPaymentQuoteState: MutableState<PendingCustomerPaymentQuote?>,
    apiBaseUrl: String?,
    dashboardState: MutableState<CustomerDashboard?>,
    paymentSubmittingState: MutableState<Boolean>,
    dashboardRepository: CustomerDashboardRepository,
    pendingCustomerPaymentPinState: MutableState<String?>,
    p2pSingleIdentityStore: P2pOperationIdentityStore,
    pendingSendMoneyConfirmationState: MutableState<PendingSendMoneyConfirmation?>,
    onWarmUpSession: suspend () -> Unit,
    loadDashboard: suspend (TelemetrySurface, String, String) -> Unit,
    notificationsStore: InAppNotificationsStore,
    notificationsState: MutableState<List<InAppNotification>>,
    payRouteState: MutableState<PayRoute>,
    isBusinessApp: Boolean,
    transactionSuccessMessageState: MutableState<String?>,
    transactionSuccessReceiptDownloadingState: MutableState<Boolean>,
    transactionSuccessPageState: MutableState<TransactionSuccessPageState?>,
    selectedTabState: MutableState<AppTab>,
    pendingOverdraftConsentState: MutableState<PendingOverdraftConsent?>,
    flow: PaymentFlow,
    recipient: String,
    amount: String,
    reference: String,
    paymentPurpose: String? = null,
    pin: String?,
    billerCode: String? = null,
    billerName: String? = null,
    telemetrySurface: TelemetrySurface,
    bankTarget: BankRecipientInput? = null,
    sendMoneyPreview: PendingSendMoneyConfirmation? = null,
    useOverdraft: Boolean = false,
    confirmedIdempotencyKey: String? = null,
    overrideCustomerPaymentQuote: PendingCustomerPaymentQuote? = null,
) {
    if (paymentSubmittingState.value) return
    val flowTitle = context.getString(flow.titleRes)
    if ((flow == PaymentFlow.SEND_MONEY && !enableRealSendMoney) || (flow == PaymentFlow.PAY_BILL && !enableRealPayBill)) {
        noticeState.value = context.getString(R.string.payment_flow_available_later, flowTitle)
        return
    }
    val normalizedAmount = normalizePaymentAmount(amount)
    if (normalizedAmount == null) {
        noticeState.value = context.getString(R.string.payment_enter_valid_amount)
        return
    }
    val sendMoneyInput = if (flow == PaymentFlow.SEND_MONEY) parseSendMoneyRecipientInput(recipient) else null
    if (flow == PaymentFlow.SEND_MONEY && sendMoneyInput == null) {
        noticeState.value = context.getString(R.string.payment_enter_valid_recipient)
        return
    }
    val normalizedRecipient = sendMoneyInput?.displayRecipient ?: recipient.trim()
    if (normalizedRecipient.isBlank()) {
        noticeState.value = context.getString(R.string.payment_enter_valid_recipient)
        return
    }
    val dashboard = dashboardState.value
    val walletId = dashboard?.let(resolveWalletId)
    val currency = firstNonBlank(dashboard?.wallet?.currency, "E") ?: "E"
    val ownerScope = currentP2pOwnerScope(apiBaseUrl.orEmpty(), userIdentifier.orEmpty(), dashboardState)
    val normalizedPurpose = paymentPurpose?.trim()?.takeIf { it.isNotBlank() }
    val normalizedPin = pin?.filter { it.isDigit() }.orEmpty()
    val quote = overrideCustomerPaymentQuote ?: pendingCustomerPaymentQuoteState.value
        ?.takeIf { it.flow == flow && it.recipient == normalizedRecipient && it.amount == normalizedAmount }
    val preview = sendMoneyPreview ?: pendingSendMoneyConfirmationState.value
        ?.takeIf { it.recipient == normalizedRecipient && it.amount == normalizedAmount }
    val needsQuote = flow == PaymentFlow.PAY_BILL || flow == PaymentFlow.PAY_MERCHANT
    val fail: (Throwable) -> Unit = { error ->
        paymentSubmittingState.value = false
        noticeState.value = context.getString(
            R.string.payment_failed_notice,
            flowTitle,
            if (flow == PaymentFlow.SEND_MONEY) {
                sanitizeRecipientLookupError(context, error.message, context.getString(R.string.error_try_again_moment))
            } else {
                sanitizeErrorMessage(context, error.message, context.getString(R.string.error_try_again_moment))
            },
        )
    }

    // Step one: a send-money preview (recipient name, fee, total) or a bill/merchant fee quote.
    if (!useOverdraft && flow == PaymentFlow.SEND_MONEY && preview == null) {
        paymentSubmittingState.value = true
        scope.launch {
            runCatching {
                val lookup = dashboardRepository.resolveTransferRecipient(sendMoneyInput!!.apiRecipients.first(), walletId)
                val fee = dashboardRepository.quoteTransfer(normalizedAmount, walletId)
                val key = p2pSingleIdentityStore.idempotencyKey(
                    ownerScope,
                    p2pSingleDraftFingerprint(normalizedRecipient, normalizedAmount, reference, normalizedPurpose, walletId),
                )
                PendingSendMoneyConfirmation(
                    recipient = normalizedRecipient,
                    recipientName = firstNonBlank(lookup.displayName, lookup.fullName, normalizedRecipient)!!,
                    amount = normalizedAmount,
                    fee = fee.fee ?: "0.00",
                    totalDebit = fee.totalDebit ?: normalizedAmount,
                    currency = fee.currency ?: currency,
                    reference = reference.trim(),
                    description = normalizedPurpose.orEmpty(),
                    originSurface = telemetrySurface,
                    ownerScope = ownerScope,
                    idempotencyKey = key,
                )
            }.onSuccess {
                pendingSendMoneyConfirmationState.value = it
                pendingCustomerPaymentPinState.value = ""
                paymentSubmittingState.value = false
            }.onFailure(fail)
        }
        return
    }
    if (!useOverdraft && needsQuote && quote == null) {
        paymentSubmittingState.value = true
        scope.launch {
            runCatching {
                val fingerprint = customerPaymentDraftFingerprint(
                    flow.name, normalizedRecipient, billerCode, normalizedAmount, currency, reference, walletId, null, normalizedPurpose,
                )
                val operationId = customerPaymentIdentityStore.idempotencyKey(ownerScope, fingerprint)
                if (flow == PaymentFlow.PAY_BILL) {
                    val code = firstNonBlank(billerCode) ?: error(context.getString(R.string.payment_choose_biller_notice))
                    PendingCustomerPaymentQuote(
                        flow, normalizedRecipient, normalizedAmount, reference, normalizedPurpose, code, billerName,
                        telemetrySurface, ownerScope, operationId,
                        preparedBill = dashboardRepository.quoteBillPayment(
                            code, billerName.orEmpty(), normalizedRecipient, normalizedAmount, currency, reference,
                            walletId, null, null, operationId,
                        ),
                    )
                } else {
                    PendingCustomerPaymentQuote(
                        flow, normalizedRecipient, normalizedAmount, reference, normalizedPurpose, null, null,
                        telemetrySurface, ownerScope, operationId,
                        preparedMerchant = dashboardRepository.quoteMerchantPayment(
                            normalizedRecipient, normalizedAmount, currency, reference, walletId, operationId = operationId,
                        ),
                    )
                }
            }.onSuccess {
                pendingCustomerPaymentQuoteState.value = it
                pendingCustomerPaymentPinState.value = ""
                paymentSubmittingState.value = false
            }.onFailure(fail)
        }
        return
    }

    // Step two: the confirmed payment, with the customer's transaction PIN.
    if (!Regex("^\\d{4}$").matches(normalizedPin)) {
        noticeState.value = context.getString(R.string.payment_enter_valid_transaction_pin)
        return
    }
    val idempotencyKey = confirmedIdempotencyKey
        ?: preview?.idempotencyKey
        ?: quote?.operationId
        ?: p2pSingleIdentityStore.idempotencyKey(
            ownerScope,
            p2pSingleDraftFingerprint(normalizedRecipient, normalizedAmount, reference, normalizedPurpose, walletId),
        )
    val submitTarget = "pay_submit_${flow.name.lowercase(Locale.ROOT)}"
    val launchPayment = {
        paymentSubmittingState.value = true
        analyticsTracker.track(telemetrySurface, TelemetryAction.SUBMIT, submitTarget, flowId = idempotencyKey)
        scope.launch {
            submitPaymentFlow(
                onWarmUpSession = onWarmUpSession,
                context = context,
                noticeState = noticeState,
                paymentSubmittingState = paymentSubmittingState,
                flow = flow,
                dashboardRepository = dashboardRepository,
                sendMoneyInput = sendMoneyInput,
                normalizedAmount = normalizedAmount,
                reference = reference.trim(),
                sendMoneyDescription = normalizedPurpose,
                normalizedTransactionPin = normalizedPin,
                paymentIdempotencyKey = idempotencyKey,
                customerPaymentQuote = quote,
                normalizedRecipient = normalizedRecipient,
                normalizedPaymentPurpose = normalizedPurpose,
                resolveWalletId = { it?.let(resolveWalletId) },
                customerRefForTransfers = userIdentifier.orEmpty(),
                bankTarget = bankTarget,
                dashboardState = dashboardState,
                p2pSingleIdentityStore = p2pSingleIdentityStore,
                submitTarget = submitTarget,
                paymentFlowId = idempotencyKey,
                analyticsTracker = analyticsTracker,
                flowTitle = flowTitle,
                loadDashboard = { surface, source, detail ->
                    loadDashboard(surface ?: telemetrySurface, source ?: submitTarget, detail.orEmpty())
                },
                sendMoneyPreview = preview,
                billerCode = billerCode.orEmpty(),
                billerName = billerName.orEmpty(),
                apiBaseUrl = apiBaseUrl.orEmpty(),
                userIdentifier = userIdentifier.orEmpty(),
                customerPaymentIdentityStore = customerPaymentIdentityStore,
                pendingCustomerPaymentQuoteState = pendingCustomerPaymentQuoteState,
                pendingCustomerPaymentPinState = pendingCustomerPaymentPinState,
                notificationsStore = notificationsStore,
                notificationsState = notificationsState,
                payRouteState = payRouteState,
                isBusinessApp = isBusinessApp,
                transactionSuccessMessageState = transactionSuccessMessageState,
                transactionSuccessReceiptDownloadingState = transactionSuccessReceiptDownloadingState,
                transactionSuccessPageState = transactionSuccessPageState,
                selectedTabState = selectedTabState,
                originSurface = telemetrySurface,
                pendingOverdraftConsentState = pendingOverdraftConsentState,
            )
            if (transactionSuccessPageState.value != null) pendingSendMoneyConfirmationState.value = null
        }
        Unit
    }
    // The overdraft replay was approved with the consent itself; a fresh payment is stepped up.
    if (useOverdraft) launchPayment() else onAuthorizeSensitiveAction(flowTitle, launchPayment)
}

/** A positive amount with at most two decimals, as "12.50"; null when the text is not one. */
internal fun normalizePaymentAmount(raw: String): String? {
    val text = raw.trim().replace(",", "").removePrefix("E").trim()
    if (!Regex("^\\d+(\\.\\d{1,2})?$").matches(text)) return null
    val value = text.toBigDecimal()
    if (value.signum() <= 0) return null
    return value.setScale(2).toPlainString()
}

/**
 * A typed or picked recipient: one or more numbers separated by commas, semicolons or slashes (a
 * contact with several numbers). Each valid Eswatini mobile number becomes an API recipient, in
 * the order given, so the first is tried first and the others are its fallbacks.
 */
internal fun parseSendMoneyRecipientInput(raw: String): SendMoneyRecipientInput? {
    val numbers = raw.split(',', ';', '/')
        .mapNotNull { normalizeEswatiniMobileNumber(it.filterNot { c -> c.isWhitespace() || c == '-' }) }
        .distinct()
    if (numbers.isEmpty()) return null
    return SendMoneyRecipientInput(displayRecipient = numbers.first(), apiRecipients = numbers)
}

/** A lookup or transfer failure as the customer should read it. */
internal fun sanitizeRecipientLookupError(context: Context, rawMessage: String?, fallback: String): String {
    val message = rawMessage.orEmpty()
    return when {
        message.contains("not found", ignoreCase = true) || message.contains("recipient_not_found", ignoreCase = true) ->
            context.getString(R.string.send_money_recipient_not_found)
        message.contains("Eswatini mobile number") -> context.getString(R.string.payment_enter_valid_recipient)
        else -> sanitizeErrorMessage(context, rawMessage, fallback)
    }
}

private val DEFINITIVE_FAILURES = setOf("FAILED", "REJECTED", "DECLINED", "CANCELLED", "REVERSED", "EXPIRED")
private val SUCCESSES = setOf("COMPLETED", "SUCCESS", "SUCCESSFUL", "SETTLED", "POSTED", "APPROVED")

/** True once the status can no longer change (a success or a final failure). */
internal fun isDefinitiveCustomerPaymentOutcome(status: String?): Boolean =
    isSuccessfulCustomerPaymentOutcome(status) || status?.trim()?.uppercase(Locale.ROOT) in DEFINITIVE_FAILURES

internal fun isSuccessfulCustomerPaymentOutcome(status: String?): Boolean =
    status?.trim()?.uppercase(Locale.ROOT) in SUCCESSES

/** A bill or merchant payment result as the transaction the success page and history show. */
internal fun operationResultToTransaction(
    operation: PaymentOperationResultView,
    flow: PaymentFlow,
    recipient: String,
    amount: String,
    currency: String?,
    reference: String?,
    destinationDescription: String?,
): TransactionView = TransactionView(
    id = operation.transactionId,
    type = flow.name,
    direction = "DEBIT",
    amount = operation.amount ?: amount,
    currency = operation.currency ?: currency,
    reference = operation.reference ?: reference,
    description = firstNonBlank(destinationDescription, recipient),
    timestamp = Instant.now().toString(),
    status = operation.status,
    receiptNumber = operation.receiptNumber,
    merchantName = if (flow == PaymentFlow.PAY_MERCHANT) firstNonBlank(destinationDescription, recipient) else null,
)

internal fun npsResultToTransaction(
    npsResult: NpsOutboundResultView,
    participantName: String?,
    counterpartyAccountId: String?,
    amount: String,
    currency: String?,
    description: String?,
): TransactionView = TransactionView(
    id = npsResult.effectiveTransactionId,
    type = PaymentFlow.MOBILE_TO_BANK.name,
    direction = "DEBIT",
    amount = npsResult.amount ?: amount,
    currency = npsResult.currency ?: currency,
    reference = npsResult.reference,
    description = firstNonBlank(description, listOfNotNull(participantName, counterpartyAccountId).joinToString(" ")),
    timestamp = Instant.now().toString(),
    status = npsResult.effectiveStatus,
    receiptNumber = npsResult.receiptNumber,
    instructionId = npsResult.effectiveInstructionId,
    correlationId = npsResult.correlationId,
    lifecycleStatus = npsResult.lifecycleStatus,
)

internal fun productPurchaseToTransaction(
    purchaseResponse: ProductPurchaseResponse,
    flow: PaymentFlow,
    fallbackBeneficiary: String,
    fallbackAmount: String,
    fallbackCurrency: String?,
    fallbackReference: String?,
    fallbackSourceRef: String? = null,
    fallbackDescription: String? = null,
): TransactionView = TransactionView(
    id = purchaseResponse.transactionId,
    type = flow.name,
    direction = "DEBIT",
    amount = purchaseResponse.amount ?: fallbackAmount,
    currency = purchaseResponse.currency ?: fallbackCurrency,
    reference = purchaseResponse.reference ?: fallbackReference ?: fallbackSourceRef,
    description = firstNonBlank(fallbackDescription, purchaseResponse.productName, fallbackBeneficiary),
    timestamp = purchaseResponse.createdAt ?: Instant.now().toString(),
    status = purchaseResponse.status,
)

/**
 * Shows the success page of a completed payment: the amount, fee and total of the confirmed
 * preview where there is one, the recipient, and the receipt references to copy or download.
 */
internal fun presentTransactionSuccessPage(
    context: Context,
    isBusinessApp: Boolean,
    dashboardState: MutableState<CustomerDashboard?>,
    transactionSuccessMessageState: MutableState<String?>,
    receiptDownloadingState: MutableState<Boolean>,
    transactionSuccessPageState: MutableState<TransactionSuccessPageState?>,
    flow: PaymentFlow,
    transaction: TransactionView,
    fallbackBeneficiary: String,
    fallbackAmount: String,
    fallbackReference: String?,
    pendingSendMoneyConfirmation: PendingSendMoneyConfirmation? = null,
    normalizedBillerCode: String? = null,
    normalizedBillProviderName: String? = null,
    bankTarget: BankRecipientInput? = null,
    providerName: String? = null,
    sctCloseIds: List<String> = emptyList(),
    canSaveFavorite: Boolean = true,
    fee: String? = pendingSendMoneyConfirmation?.fee,
    totalDebit: String? = pendingSendMoneyConfirmation?.totalDebit,
) {
    val title = context.getString(flow.titleRes)
    val recipientName = firstNonBlank(
        pendingSendMoneyConfirmation?.recipientName,
        bankTarget?.beneficiaryName,
        normalizedBillProviderName,
        transaction.merchantName,
        providerName,
        fallbackBeneficiary,
    ) ?: fallbackBeneficiary
    val favorite = if (isBusinessApp || !canSaveFavorite) null else PaymentFavoritePreferenceItem(
        id = "${flow.name}:${normalizedBillerCode.orEmpty()}:$fallbackBeneficiary",
        flow = flow.name,
        label = recipientName,
        recipient = fallbackBeneficiary,
        billerCode = normalizedBillerCode?.takeIf { it.isNotBlank() },
        billerName = normalizedBillProviderName?.takeIf { it.isNotBlank() },
        bankCode = bankTarget?.bankCode,
        bankName = bankTarget?.participantName,
    )
    receiptDownloadingState.value = false
    transactionSuccessPageState.value = TransactionSuccessPageState(
        flow = flow,
        title = title,
        transaction = transaction,
        amount = transaction.amount ?: fallbackAmount,
        currency = transaction.currency ?: pendingSendMoneyConfirmation?.currency ?: dashboardState.value?.wallet?.currency,
        fee = fee,
        totalDebit = totalDebit,
        balanceAfter = transaction.balanceAfter,
        recipientName = recipientName,
        recipientDetail = bankTarget?.displayLabel ?: fallbackBeneficiary.takeIf { it != recipientName },
        reference = firstNonBlank(transaction.receiptNumber, fallbackReference),
        receiptReferences = (listOfNotNull(transaction.receiptNumber) + sctCloseIds).filter { it.isNotBlank() }.distinct(),
        reversible = flow == PaymentFlow.SEND_MONEY,
        completedAt = Instant.now(),
        favorite = favorite,
    )
    transactionSuccessMessageState.value = context.getString(R.string.payment_completed_fallback, title)
}

internal fun setPaymentSubmitting(state: MutableState<Boolean>, submitting: Boolean) {
    state.value = submitting
}

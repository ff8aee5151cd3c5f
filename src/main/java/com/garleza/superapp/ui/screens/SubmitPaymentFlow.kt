/*
 * Submits one payment from the pay screen and turns the outcome into UI state. It first warms up
 * the session, then runs one flow-specific repository call inside runCatching, which maps the
 * call's result to a transaction. On success it clears idempotency identity stores and handles
 * pending or failed quote outcomes. It then records analytics, adds a notification, reloads the
 * dashboard and opens the success page. On failure it either parks a pending overdraft consent or
 * posts a sanitized notice; stopIfCancelled rethrows coroutine cancellation that runCatching would
 * otherwise swallow.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garleza.superapp.R
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetryAction
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.api.NpsOutboundResultView
import com.garleza.superapp.api.OverdraftConsentRequiredException
import com.garleza.superapp.auth.SessionExpiredException
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.idempotency.P2pOperationIdentityStore
import com.garleza.superapp.notifications.InAppNotification
import com.garleza.superapp.notifications.InAppNotificationsStore
import kotlin.coroutines.cancellation.CancellationException

/**
 * Which input is read depends on flow: sendMoneyInput for SEND_MONEY, customerPaymentQuote for
 * PAY_BILL and PAY_MERCHANT, bankTarget for MOBILE_TO_BANK. The MutableState parameters are UI
 * state that this function writes, and paymentSubmittingState is set to false on each return path
 * shown.
 */
@Suppress("LongParameterList")
internal suspend fun submitPaymentFlow(
    onWarmUpSession: suspend () -> Unit,
    context: Context,
    noticeState: MutableState<String?>,
    paymentSubmittingState: MutableState<Boolean>,
    flow: PaymentFlow,
    dashboardRepository: CustomerDashboardRepository,
    sendMoneyInput: SendMoneyRecipientInput?,
    normalizedAmount: String,
    reference: String,
    sendMoneyDescription: String?,
    normalizedTransactionPin: String,
    paymentIdempotencyKey: String,
    customerPaymentQuote: PendingCustomerPaymentQuote?,
    normalizedRecipient: String,
    normalizedPaymentPurpose: String?,
    resolveWalletId: (CustomerDashboard?) -> String?,
    customerRefForTransfers: String,
    bankTarget: BankRecipientInput?,
    dashboardState: MutableState<CustomerDashboard?>,
    p2pSingleIdentityStore: P2pOperationIdentityStore,
    submitTarget: String?,
    paymentFlowId: String?,
    analyticsTracker: AnalyticsTracker,
    flowTitle: String,
    loadDashboard: suspend (TelemetrySurface?, String?, String?) -> Unit,
    sendMoneyPreview: PendingSendMoneyConfirmation?,
    billerCode: String,
    billerName: String,
    apiBaseUrl: String,
    userIdentifier: String,
    customerPaymentIdentityStore: P2pOperationIdentityStore,
    pendingCustomerPaymentQuoteState: MutableState<PendingCustomerPaymentQuote?>,
    pendingCustomerPaymentPinState: MutableState<String?>,
    notificationsStore: InAppNotificationsStore,
    notificationsState: MutableState<List<InAppNotification>>,
    payRouteState: MutableState<PayRoute>,
    isBusinessApp: Boolean,
    transactionSuccessMessageState: MutableState<String?>,
    transactionSuccessReceiptDownloadingState: MutableState<Boolean>,
    transactionSuccessPageState: MutableState<TransactionSuccessPageState?>,
    selectedTabState: MutableState<AppTab>,
    originSurface: TelemetrySurface,
    pendingOverdraftConsentState: MutableState<PendingOverdraftConsent?>
) {
    // Only an expired session or cancellation stops the submission. Any other warm-up failure is
    // dropped and the payment is still attempted.
    val warmUpFailure = runCatching { onWarmUpSession() }.exceptionOrNull()
    // The warm-up failure may be null, which passes through; a CancellationException clears the
    // submitting flag and is rethrown before anything is sent.
    stopIfCancelled(warmUpFailure, paymentSubmittingState)
    // No payment call is made after an expired session; the notice is set and the flag is cleared
    // here because this return skips the reset at the end.
    if (warmUpFailure is SessionExpiredException) {
        noticeState.value = context.getString(R.string.error_session_expired)
        paymentSubmittingState.value = false
        return
    }
    // A mobile-to-bank result, whose fee and total debit the success page shows.
    var npsOperation: NpsOutboundResultView? = null
    // Each branch either yields a transaction or throws. Anything thrown, including the !!,
    // requireNotNull, checkNotNull and error calls below, lands in onFailure rather than escaping.
    // Exceptions thrown inside onSuccess are not caught this way.
    runCatching {
        when (flow) {
            PaymentFlow.SEND_MONEY -> {
                val recipients = sendMoneyInput!!
                // A blank reference is sent as null, and the idempotency key is forwarded so a
                // repeated submission reuses the same key.
                dashboardRepository.sendMoneyWithFallbackRecipients(
                    recipients = recipients.apiRecipients,
                    amount = normalizedAmount,
                    reference = reference.takeIf { it.isNotBlank() },
                    description = sendMoneyDescription,
                    transactionPin = normalizedTransactionPin,
                    idempotencyKey = paymentIdempotencyKey
                )
            }
            PaymentFlow.PAY_BILL -> {
                // The bill is executed from the prepared quote plus the PIN. A missing quote
                // throws IllegalArgumentException, which ends as a failure notice.
                val billerQuote = customerPaymentQuote?.preparedBill
                requireNotNull(billerQuote) { "Bill payment quote evidence is missing." }
                val result = dashboardRepository.executeBillPayment(
                    prepared = billerQuote,
                    pin = normalizedTransactionPin
                )
                // The destination description prefers the normalized payment purpose and falls
                // back to the quote's billerName when the purpose is null.
                operationResultToTransaction(
                    operation = result,
                    flow = flow,
                    recipient = normalizedRecipient,
                    amount = normalizedAmount,
                    currency = dashboardState.value?.wallet?.currency,
                    reference = reference.takeIf { it.isNotBlank() },
                    destinationDescription = normalizedPaymentPurpose
                        ?: customerPaymentQuote?.billerName
                )
            }
            PaymentFlow.BUY_AIRTIME -> {
                val topupDashboard = dashboardState.value
                // The wallet currency is used when available; otherwise the purchase is sent with
                // "E".
                val purchaseCurrency = firstNonBlank(topupDashboard?.wallet?.currency, "E") ?: "E"
                val purchaseReference = reference.takeIf { it.isNotBlank() }
                // The airtime description is a localized string formatted with the recipient
                // number.
                val purchaseDescription = context.getString(
                    R.string.payment_description_airtime,
                    normalizedRecipient
                )
                // The wallet id is resolved from the same dashboard snapshot that supplied the
                // currency.
                val topupWalletId = resolveWalletId(topupDashboard)
                // A blank customer reference is sent as null.
                val topupCustomerRef = customerRefForTransfers.takeIf { it.isNotBlank() }
                // Only a four-digit PIN is forwarded with the purchase.
                val topupPin = normalizedTransactionPin.takeIf { Regex("^\\d{4}$").matches(it) }
                // The purchase response is converted to a transaction. The fallback beneficiary,
                // amount, currency and reference fill in whatever the response leaves out.
                productPurchaseToTransaction(
                    purchaseResponse = dashboardRepository.purchaseMobileValueProduct(
                        AirtimePurchaseVariant.AIRTIME,
                        normalizedRecipient,
                        normalizedAmount,
                        purchaseCurrency,
                        purchaseReference,
                        purchaseDescription,
                        topupWalletId,
                        topupCustomerRef,
                        null,
                        "Airtime",
                        topupPin,
                        "CUSTOMER_ANDROID_PAY_QUICK",
                        paymentIdempotencyKey
                    ),
                    flow = flow,
                    fallbackBeneficiary = normalizedRecipient,
                    fallbackAmount = normalizedAmount,
                    fallbackCurrency = dashboardState.value?.wallet?.currency,
                    fallbackReference = purchaseReference
                )
            }
            PaymentFlow.PAY_MERCHANT -> {
                val merchantQuote = customerPaymentQuote?.preparedMerchant
                // This works the same as PAY_BILL, but uses the merchant quote. No biller-name
                // fallback is applied to the description.
                requireNotNull(merchantQuote) { "Merchant payment quote evidence is missing." }
                val result = dashboardRepository.executeMerchantPayment(
                    prepared = merchantQuote,
                    pin = normalizedTransactionPin
                )
                operationResultToTransaction(
                    operation = result,
                    flow = flow,
                    recipient = normalizedRecipient,
                    amount = normalizedAmount,
                    currency = dashboardState.value?.wallet?.currency,
                    reference = reference.takeIf { it.isNotBlank() },
                    destinationDescription = normalizedPaymentPurpose
                )
            }
            // Agent withdrawals are not submitted here. Reaching this branch throws
            // IllegalStateException, which is reported as an ordinary failure.
            PaymentFlow.AGENT_WITHDRAW -> error("Agent withdraw uses quote confirmation flow")
            PaymentFlow.MOBILE_TO_BANK -> {
                // Each required bank field is checked in turn. The first missing one throws
                // IllegalStateException, and its message is passed through sanitizeErrorMessage on
                // the failure path.
                val bankSubmission = checkNotNull(bankTarget) { "Bank or provider destination is missing" }
                val participantId = checkNotNull(bankSubmission.participantId) { "Participant identifier is missing" }
                val participantCode = checkNotNull(bankSubmission.participantCode) { "Participant code is missing" }
                val destinationType = bankSubmission.destinationType
                val destinationRef = bankSubmission.accountNumber
                val beneficiaryName = checkNotNull(bankSubmission.beneficiaryName) {
                    "Beneficiary name is missing"
                }
                val bankDashboard = dashboardState.value
                // The raw result is kept in npsOperation so its fee and total debit can reach the
                // success page after runCatching returns.
                val operation = dashboardRepository.outboundNpsTransfer(
                    customerRefForTransfers,
                    participantId,
                    participantCode,
                    destinationType,
                    destinationRef,
                    beneficiaryName,
                    normalizedAmount,
                    firstNonBlank(bankDashboard?.wallet?.currency, "E") ?: "E",
                    reference.takeIf { it.isNotBlank() },
                    resolveWalletId(dashboardState.value),
                    normalizedTransactionPin,
                    idempotencyKey = paymentIdempotencyKey
                ).also { npsOperation = it }
                // The participant name and the account number become the counterparty shown on the
                // resulting transaction.
                npsResultToTransaction(
                    npsResult = operation,
                    participantName = bankSubmission.participantName,
                    counterpartyAccountId = destinationRef,
                    amount = normalizedAmount,
                    currency = dashboardState.value?.wallet?.currency,
                    description = reference.takeIf { it.isNotBlank() }
                )
            }
            // Float transfers also fail fast here, with IllegalStateException.
            PaymentFlow.FLOAT_TRANSFER -> error("Float transfer uses its own submit handler")
        }
    }.onSuccess { transaction ->
        if (flow == PaymentFlow.SEND_MONEY) {
            // The P2P identity for the current owner scope is cleared only after a send succeeds.
            // A failed send leaves it in place.
            p2pSingleIdentityStore.clear(
                currentP2pOwnerScope(apiBaseUrl, userIdentifier, dashboardState)
            )
        }
        // This runs only when a quote was supplied. A status that is not definitive clears the PIN
        // but keeps the pending quote. It then shows the pending notice and returns early. Because
        // onSuccess is inline, that return exits submitPaymentFlow and skips the final flag reset,
        // so the flag is cleared first.
        customerPaymentQuote?.let { activeQuote ->
            if (!isDefinitiveCustomerPaymentOutcome(transaction.status)) {
                pendingCustomerPaymentPinState.value = ""
                noticeState.value = context.getString(R.string.payment_fee_quote_pending)
                loadDashboard(null, null, null)
                paymentSubmittingState.value = false
                return
            }
            // A definitive outcome consumes the quote, so its identity, the stored quote and the
            // PIN are all cleared, whether the outcome was a success or a failure.
            customerPaymentIdentityStore.clear(activeQuote.ownerScope)
            pendingCustomerPaymentQuoteState.value = null
            pendingCustomerPaymentPinState.value = ""
            // A definitive but unsuccessful status shows the transaction description, then the
            // status, then a generic retry message, whichever is first non-blank. It does not open
            // the success page.
            if (!isSuccessfulCustomerPaymentOutcome(transaction.status)) {
                noticeState.value = context.getString(
                    R.string.payment_failed_notice,
                    flowTitle,
                    firstNonBlank(transaction.description, transaction.status)
                        ?: context.getString(R.string.error_try_again_moment)
                )
                loadDashboard(null, null, null)
                paymentSubmittingState.value = false
                return
            }
        }
        // The first non-blank id wins. For example, a blank reference, a null instructionId and an
        // id of "42" give "42". If all three are blank, the result is null.
        val successLookupKey = listOf(
            transaction.reference,
            transaction.instructionId,
            transaction.id
        ).firstOrNull { !it.isNullOrBlank() }
        // Telemetry is sent only when both the target and the flow id are known. A blank status is
        // reported as "success".
        if (submitTarget != null && paymentFlowId != null) {
            analyticsTracker.track(
                surface = TelemetrySurface.PAY,
                action = TelemetryAction.SUCCESS,
                target = submitTarget,
                flowId = paymentFlowId,
                status = transaction.status?.takeIf { it.isNotBlank() } ?: "success"
            )
        }
        val paymentSuccessCopy = context.getString(
            R.string.payment_completed_fallback,
            flowTitle
        )
        addTransactionNotification(
            context = context,
            notificationsStore = notificationsStore,
            notifications = notificationsState,
            category = flowTitle,
            transaction = transaction,
            text = paymentSuccessCopy
        )
        loadDashboard(null, null, null)
        // The pay route goes back to its menu before the success page is shown, so leaving that
        // page does not return to the submitted form.
        payRouteState.value = PayRoute.MENU
        // Fee and total debit come from the bank transfer result when there is one. Otherwise they
        // come from the send-money preview, and they stay null if neither exists.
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
            fallbackReference = successLookupKey,
            pendingSendMoneyConfirmation = sendMoneyPreview,
            normalizedBillerCode = billerCode,
            normalizedBillProviderName = billerName,
            bankTarget = bankTarget,
            providerName = billerName,
            sctCloseIds = if (flow == PaymentFlow.MOBILE_TO_BANK) {
                // listOfNotNull drops null ids but keeps blank ones, in the order instructionId,
                // id, correlationId, reference.
                listOfNotNull(
                    transaction.instructionId,
                    transaction.id,
                    transaction.correlationId,
                    transaction.reference
                )
            } else {
                // Flows other than mobile-to-bank pass no ids to close.
                emptyList()
            },
            fee = npsOperation?.feeAmount ?: sendMoneyPreview?.fee,
            totalDebit = npsOperation?.totalDebit ?: sendMoneyPreview?.totalDebit,
        )
        // Switching to the activity tab is the last success step, after the success page state is
        // set.
        selectedTabState.value = AppTab.ACTIVITY
    }.onFailure { throwable ->
        stopIfCancelled(throwable, paymentSubmittingState)
        // Overdraft consent is not treated as an error. Every input needed to resubmit is saved
        // with the same idempotency key, and the raw reference is kept rather than the
        // blank-to-null form. The notice is cleared, and the flag is reset at the end.
        if (throwable is OverdraftConsentRequiredException) {
            pendingOverdraftConsentState.value = PendingOverdraftConsent(
                consent = throwable.consent,
                idempotencyKey = paymentIdempotencyKey,
                flow = flow,
                recipient = normalizedRecipient,
                amount = normalizedAmount,
                reference = reference,
                paymentPurpose = normalizedPaymentPurpose,
                transactionPin = normalizedTransactionPin,
                billerCode = billerCode,
                billerName = billerName,
                originSurface = originSurface,
                sendMoneyPreview = sendMoneyPreview,
                customerPaymentQuote = customerPaymentQuote
            )
            noticeState.value = null
        } else {
            // A throwable with no message gives an empty string to the sanitizers, which then use
            // their fallbacks.
            val errorMessage = throwable.message.orEmpty()
            val safeFallback = context.getString(R.string.error_try_again_moment)
            if (submitTarget != null && paymentFlowId != null) {
                // The failure kind is the exception's simple class name. For example, the
                // AGENT_WITHDRAW branch reports IllegalStateException.
                val failureKind = throwable.javaClass.simpleName
                // Telemetry uses a fixed English fallback, while the user notice below uses the
                // localized retry string. Send money goes through the recipient-lookup sanitizer
                // in both places.
                val safeMessage = if (flow == PaymentFlow.SEND_MONEY) {
                    sanitizeRecipientLookupError(context, errorMessage, "Payment request failed.")
                } else {
                    sanitizeErrorMessage(context, errorMessage, "Payment request failed.")
                }
                analyticsTracker.track(
                    surface = TelemetrySurface.PAY,
                    action = TelemetryAction.FAIL,
                    target = submitTarget,
                    flowId = paymentFlowId,
                    errorCode = failureKind,
                    errorMessage = safeMessage
                )
            }
            val userSafeMessage = if (flow == PaymentFlow.SEND_MONEY) {
                sanitizeRecipientLookupError(
                    context,
                    errorMessage,
                    safeFallback
                )
            } else {
                sanitizeErrorMessage(
                    context,
                    errorMessage,
                    safeFallback
                )
            }
            // When a quote was supplied, the failure does not clear the pending quote or PIN
            // state, and the notice says the quote stays unchanged for a retry.
            noticeState.value = if (customerPaymentQuote != null) {
                context.getString(R.string.payment_fee_quote_retry_unchanged, userSafeMessage)
            } else {
                context.getString(
                    R.string.payment_failed_notice,
                    flowTitle,
                    userSafeMessage
                )
            }
        }
    }
    // This is reached after a success that did not return early, and after any failure that is not
    // a cancellation.
    paymentSubmittingState.value = false
}

/** A cancelled submission clears the submitting flag and stops, rather than being reported as a failure. */
internal fun stopIfCancelled(failure: Throwable?, submitting: MutableState<Boolean>) {
    // A null or any other throwable returns normally. Only cancellation is rethrown, so the
    // coroutine cancels as usual.
    if (failure is CancellationException) {
        submitting.value = false
        throw failure
    }
}

package com.garleza.superapp.customer

import com.garleza.superapp.api.AgentTransactionResultView
import com.garleza.superapp.api.AgentWithdrawRequestPayload
import com.garleza.superapp.api.ApprovalDeviceEnrollmentRequest
import com.garleza.superapp.api.ApprovalDeviceView
import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.api.CustomerInvoicePaymentRequest
import com.garleza.superapp.api.CustomerInvoicePaymentView
import com.garleza.superapp.api.CustomerInvoiceView
import com.garleza.superapp.api.CustomerLoanView
import com.garleza.superapp.api.ExternalLoanApplicationRequestView
import com.garleza.superapp.api.ExternalLoanApplicationResponseView
import com.garleza.superapp.api.LoanApplicationResponseView
import com.garleza.superapp.api.LoanApplyRequestView
import com.garleza.superapp.api.LoanOfferResponseView
import com.garleza.superapp.api.LoanRepaymentRequestPayloadView
import com.garleza.superapp.api.LoanRepaymentResponseView
import com.garleza.superapp.api.LoanServicingView
import com.garleza.superapp.api.MobileWebLoginRequestView
import com.garleza.superapp.api.NotificationPageView
import com.garleza.superapp.api.NotificationPreferencesView
import com.garleza.superapp.api.OverdraftView
import com.garleza.superapp.api.ProfileSecurityStatusView
import com.garleza.superapp.api.RecordAccessRequestView
import com.garleza.superapp.api.TransactionAuthorizationDecisionRequest
import com.garleza.superapp.api.TransactionAuthorizationView
import com.garleza.superapp.api.requireAgentWithdrawQuoteEvidence
import com.garleza.superapp.api.requireAgentWithdrawResultMatchesQuote
import com.garleza.superapp.api.requireEswatiniMobileNumber
import com.garleza.superapp.api.requireStableAgentWithdrawTransactionReference

/**
 * A suspend wrapper over CoreApiClient. Only the agent withdrawal adds its own validation; the
 * other methods forward their arguments, apart from the small normalising noted on each.
 */
class CustomerDashboardRepository(private val api: CoreApiClient) {
    /**
     * Every check below runs before the network call, so a bad reference, mobile number, quote or
     * agent mismatch fails without a withdrawal being sent.
     */
    suspend fun executeAgentWithdrawal(
        prepared: PreparedAgentWithdrawal,
        customerPin: String?,
        authorizationId: String?,
    ): AgentTransactionResultView {
        val transactionReference = prepared.transactionReference
            .requireStableAgentWithdrawTransactionReference()
        val customerMsisdn = prepared.customerMsisdn.requireEswatiniMobileNumber("Customer mobile number")
        // The quote is checked against the prepared amount and wallet here. After this, the
        // request carries the quote's amount, wallet and agent code rather than the prepared ones,
        // so what is sent is exactly what was quoted.
        val quote = prepared.quote.requireAgentWithdrawQuoteEvidence(prepared.amount, prepared.walletId)
        // The quote must have been issued for the same agent the withdrawal was prepared for.
        val quotedAgentCode = quote.agentCode.orEmpty().trim()
        // Both codes are trimmed and compared ignoring case, so " ab12 " matches "AB12"; the
        // trimmed quote code, not the prepared identifier, is the one sent.
        require(quotedAgentCode.equals(prepared.agentIdentifier.trim(), ignoreCase = true)) {
            "The approved agent cash-out quote does not match the prepared agent destination."
        }
        // A blank or whitespace-only PIN or authorization ID is sent as null rather than as an
        // empty string. The quote ID and fingerprint are trimmed but kept even when blank.
        val response = api.withdrawFromAgent(
            AgentWithdrawRequestPayload(
                transactionReference = transactionReference,
                agentCode = quotedAgentCode,
                customerMsisdn = customerMsisdn,
                amount = quote.amount.orEmpty().trim(),
                notes = prepared.notes,
                transactionPin = customerPin?.trim()?.takeIf { it.isNotBlank() },
                walletId = quote.walletId.orEmpty().trim(),
                authorizationId = authorizationId?.trim()?.takeIf { it.isNotBlank() },
                quoteId = quote.quoteId?.trim(),
                quoteFingerprint = quote.quoteFingerprint?.trim(),
            )
        )
        // The caller receives the result of this check, which compares the response with the same
        // reference, agent, mobile number and quote that went into the request.
        return response.requireAgentWithdrawResultMatchesQuote(
            transactionReference = transactionReference,
            quotedAgentCode = quotedAgentCode,
            customerMsisdn = customerMsisdn,
            quote = quote,
        )
    }

    suspend fun getLoanOffers(): LoanOfferResponseView = api.getLoanOffers()

    suspend fun listMyLoans(): List<CustomerLoanView> = api.listMyLoans()

    suspend fun getMyLoanServicing(loanId: String): LoanServicingView = api.getMyLoanServicing(loanId)

    suspend fun getMyOverdraft(): OverdraftView = api.getMyOverdraft()

    suspend fun applyLoan(
        amount: String,
        term: Int,
        productId: Long? = null,
        expectedDisbursementDate: String? = null,
        pin: String? = null,
        idempotencyKey: String? = null,
        topup: Boolean = false,
        loanIdToClose: Long? = null,
    ): LoanApplicationResponseView = api.applyLoan(
        LoanApplyRequestView(
            amount = amount.toDouble(),
            term = term,
            productId = productId,
            expectedDisbursementDate = expectedDisbursementDate,
            pin = pin,
            idempotencyKey = idempotencyKey,
            topup = topup.takeIf { it },
            loanIdToClose = loanIdToClose,
        )
    )

    /**
     * As with applyLoan, a non-numeric amount throws NumberFormatException here before the call is
     * made.
     */
    suspend fun applyExternalLoan(
        amount: String,
        termMonths: Int,
        offerId: String? = null,
        productName: String? = null,
        lenderId: Long? = null,
        pin: String? = null,
        idempotencyKey: String? = null,
    ): ExternalLoanApplicationResponseView = api.applyExternalLoan(
        ExternalLoanApplicationRequestView(
            amount = amount.toDouble(),
            termMonths = termMonths,
            offerId = offerId,
            productName = productName,
            lenderId = lenderId,
            pin = pin,
            idempotencyKey = idempotencyKey,
        )
    )

    /**
     * A non-numeric amount throws NumberFormatException before the call. The parameter order
     * differs from the payload's field order, so named arguments keep walletId, reference and the
     * keys from being swapped.
     */
    suspend fun makeLoanRepayment(
        loanRef: String,
        amount: String,
        currency: String,
        walletId: String? = null,
        reference: String? = null,
        idempotencyKey: String? = null,
        correlationId: String? = null,
        pin: String? = null,
    ): LoanRepaymentResponseView = api.makeLoanRepayment(
        LoanRepaymentRequestPayloadView(
            loanRef = loanRef,
            amount = amount.toDouble(),
            currency = currency,
            idempotencyKey = idempotencyKey,
            correlationId = correlationId,
            reference = reference,
            walletId = walletId,
            pin = pin,
        )
    )

    /**
     * Filters, page and size pass through unchanged. Nothing here rejects a negative page or a
     * zero size.
     */
    suspend fun listCustomerInvoices(
        status: String? = null,
        query: String? = null,
        page: Int = 0,
        size: Int = 30,
    ): List<CustomerInvoiceView> = api.listCustomerInvoices(status, query, page, size)

    /**
     * Unlike the loan calls, the amount is forwarded as text without parsing. A blank wallet ID or
     * PIN is trimmed down to null so it is left out rather than sent empty.
     */
    suspend fun payCustomerInvoice(
        invoiceId: String,
        amount: String,
        walletId: String? = null,
        pin: String? = null,
    ): CustomerInvoicePaymentView = api.payCustomerInvoice(
        invoiceId,
        CustomerInvoicePaymentRequest(
            amount = amount,
            walletId = walletId?.trim()?.takeIf { it.isNotBlank() },
            transactionPin = pin?.trim()?.takeIf { it.isNotBlank() },
        ),
    )

    suspend fun getProfileSecurityStatus(): ProfileSecurityStatusView = api.getProfileSecurityStatus()

    suspend fun enrollOverdraft(): ProfileSecurityStatusView = api.enrollOverdraft()

    suspend fun requireTotpOnNextLogin(): ProfileSecurityStatusView = api.requireTotpOnNextLogin()

    suspend fun disableTotp(): ProfileSecurityStatusView = api.disableTotp()

    suspend fun enrollTransactionPin(
        pin: String,
        confirmPin: String,
    ): ProfileSecurityStatusView = api.enrollTransactionPin(pin, confirmPin)

    suspend fun requestTransactionPinReset(
        reason: String,
        lastTransactionReference: String?,
        identityConfirmation: String?,
        preferredContact: String?,
    ): ProfileSecurityStatusView = api.requestTransactionPinReset(
        reason = reason,
        lastTransactionReference = lastTransactionReference,
        identityConfirmation = identityConfirmation,
        preferredContact = preferredContact,
    )

    suspend fun completeTransactionPinReset(
        oldPin: String,
        pin: String,
        confirmPin: String,
    ): ProfileSecurityStatusView = api.completeTransactionPinReset(oldPin, pin, confirmPin)

    suspend fun updateCustomerPortalWebLoginMode(mode: String): ProfileSecurityStatusView =
        api.updateCustomerPortalWebLoginMode(mode)

    suspend fun getMobileWebLoginRequest(requestId: String): MobileWebLoginRequestView =
        api.getMobileWebLoginRequest(requestId)

    suspend fun approveMobileWebLoginRequest(requestId: String): MobileWebLoginRequestView =
        api.approveMobileWebLoginRequest(requestId)

    suspend fun denyMobileWebLoginRequest(requestId: String): MobileWebLoginRequestView =
        api.denyMobileWebLoginRequest(requestId)

    suspend fun listMyRecordAccessRequests(): List<RecordAccessRequestView> = api.listMyRecordAccessRequests()

    suspend fun approveMyRecordAccessRequest(
        requestId: String,
        notes: String? = null,
    ): RecordAccessRequestView = api.approveMyRecordAccessRequest(requestId, notes)

    suspend fun rejectMyRecordAccessRequest(
        requestId: String,
        notes: String? = null,
    ): RecordAccessRequestView = api.rejectMyRecordAccessRequest(requestId, notes)

    suspend fun getMyNotifications(
        page: Int = 0,
        size: Int = 20,
    ): NotificationPageView = api.getMyNotifications(page = page, size = size)

    suspend fun markNotificationRead(id: String) {
        api.markNotificationRead(id)
    }

    suspend fun getNotificationPreferences(): NotificationPreferencesView = api.getNotificationPreferences()

    suspend fun updateNotificationPreferences(
        emailEnabled: Boolean? = null,
        smsEnabled: Boolean? = null,
        inAppEnabled: Boolean? = null,
    ): NotificationPreferencesView = api.updateNotificationPreferences(
        emailEnabled = emailEnabled,
        smsEnabled = smsEnabled,
        inAppEnabled = inAppEnabled,
    )

    suspend fun registerPushToken(
        token: String,
        platform: String,
    ) {
        api.registerPushToken(token, platform)
    }

    suspend fun unregisterPushToken(token: String) {
        api.unregisterPushToken(token)
    }

    suspend fun listApprovalDevices(): List<ApprovalDeviceView> = api.listApprovalDevices()

    suspend fun enrollApprovalDevice(request: ApprovalDeviceEnrollmentRequest): ApprovalDeviceView =
        api.enrollApprovalDevice(request)

    suspend fun rotateApprovalDeviceToken(deviceId: String, pushToken: String): ApprovalDeviceView =
        api.rotateApprovalDeviceToken(deviceId, pushToken)

    suspend fun listTransactionAuthorizations(status: String? = null): List<TransactionAuthorizationView> =
        api.listTransactionAuthorizations(status)

    suspend fun getTransactionAuthorization(
        authorizationId: String,
        cacheBust: String? = null,
    ): TransactionAuthorizationView = api.getTransactionAuthorization(authorizationId, cacheBust)

    suspend fun approveTransactionAuthorization(
        authorizationId: String,
        request: TransactionAuthorizationDecisionRequest,
    ): TransactionAuthorizationView = api.approveTransactionAuthorization(authorizationId, request)

}

package com.garleza.superapp.api

import java.util.UUID
import kotlinx.serialization.builtins.ListSerializer

class CoreApiClient(
) {
    suspend fun outboundNpsTransfer(request: NpsOutboundTransferRequest): NpsOutboundResultView =
        post("/transfers/nps/outbound", request, NpsOutboundTransferRequest.serializer(), NpsOutboundResultView.serializer())

    /** Agent-assisted cash-out quote used before presenting final customer authorization. */
    suspend fun getAgentWithdrawQuote(
        agentIdentifier: String,
        customerMsisdn: String,
        amount: String,
        walletId: String? = null,
        transactionReference: String
    ): AgentWithdrawQuoteView {
        // The returned reference, not the raw argument, is sent as transactionReference. This
        // keeps the quote tied to the reference later used as the idempotency key.
        val operationId = transactionReference.requireStableAgentWithdrawTransactionReference()
        // A null or blank wallet ID drops the parameter entirely rather than sending an empty
        // value.
        val walletQuery = walletId?.takeIf { value -> value.isNotBlank() }?.let { value -> "&walletId=${urlEncode(value.trim())}" }.orEmpty()
        return get(
            "/agents/withdraw/quote?agentIdentifier=${urlEncode(agentIdentifier.trim())}&customerMsisdn=${urlEncode(customerMsisdn.trim())}&amount=${urlEncode(amount.trim())}$walletQuery&transactionReference=${urlEncode(operationId)}",
            AgentWithdrawQuoteView.serializer()
        )
    }

    /** Direct agent-assisted withdrawal; callers must include quote evidence and a customer PIN. */
    suspend fun withdrawFromAgent(request: AgentWithdrawRequestPayload): AgentTransactionResultView {
        // The value returned here becomes the X-Idempotency-Key. All checks run before post, so
        // invalid input throws without any network call.
        val operationId = request.transactionReference.requireStableAgentWithdrawTransactionReference()
        requireQuoteEvidence(request.feeQuoteId, request.feeQuoteFingerprint, "agent cash-out")
        require(!request.customerPin.isNullOrBlank()) { "A customer transaction PIN is required before submitting a direct agent cash-out." }
        return post(
            "/agents/withdraw",
            request,
            AgentWithdrawRequestPayload.serializer(),
            AgentTransactionResultView.serializer(),
            mapOf("X-Idempotency-Key" to operationId)
        )
    }

    /**
     * Unlike the withdraw calls, this sends organization headers and no idempotency key.
     */
    suspend fun depositWithAgent(request: AgentDepositRequestPayload): AgentTransactionResultView =
        post(
            "/agents/deposit",
            request,
            AgentDepositRequestPayload.serializer(),
            AgentTransactionResultView.serializer(),
            extraHeaders = organizationHeaders()
        )

    /** Queue a customer-authorized agent cash-out, authorized by a PIN or a valid authorization ID. */
    suspend fun createAgentCashOutRequest(request: AgentWithdrawRequestPayload): AgentCashOutRequestView {
        // Uses the same idempotency-key rule as withdrawFromAgent.
        val operationId = request.transactionReference.requireStableAgentWithdrawTransactionReference()
        requireQuoteEvidence(request.feeQuoteId, request.feeQuoteFingerprint, "queued agent cash-out")
        // An authorization ID counts only if its trimmed value parses as a UUID. A malformed ID is
        // treated as absent, so a customer PIN is then required. Only this check uses the trimmed
        // value; the request is posted as received.
        val authorizationId = request.authorizationId?.trim()?.takeIf { value -> runCatching { UUID.fromString(value) }.isSuccess }
        require(!request.customerPin.isNullOrBlank() || authorizationId != null) {
            "Customer authorization evidence is required before creating an agent cash-out request."
        }
        return post(
            "/agents/cash-out-requests",
            request,
            AgentWithdrawRequestPayload.serializer(),
            AgentCashOutRequestView.serializer(),
            mapOf("X-Idempotency-Key" to operationId)
        )
    }

    /**
     * Size is clamped to 1..100, so 500 becomes 100 and 0 becomes 1.
     */
    suspend fun listAgentCashOutRequests(status: String = "PENDING_AGENT_CONFIRMATION", size: Int = 50): List<AgentCashOutRequestView> =
        get("/agents/cash-out-requests?status=${urlEncode(status)}&size=${size.coerceIn(1, 100)}", ListSerializer(AgentCashOutRequestView.serializer()), organizationHeaders())

    /**
     * Blank notes are sent as null.
     */
    suspend fun confirmAgentCashOutRequest(id: String, notes: String? = null): AgentCashOutRequestView =
        post("/agents/cash-out-requests/${urlEncode(id)}/confirm", AgentCashOutRequestActionPayload(notes = notes?.takeIf { it.isNotBlank() }), AgentCashOutRequestActionPayload.serializer(), AgentCashOutRequestView.serializer(), organizationHeaders())

    /**
     * Blank reasons are sent as null.
     */
    suspend fun rejectAgentCashOutRequest(id: String, reason: String? = null): AgentCashOutRequestView =
        post("/agents/cash-out-requests/${urlEncode(id)}/reject", AgentCashOutRequestActionPayload(reason = reason?.takeIf { it.isNotBlank() }), AgentCashOutRequestActionPayload.serializer(), AgentCashOutRequestView.serializer(), organizationHeaders())

    suspend fun resolveMerchant(identifier: String, organizationId: String? = null): MerchantResolveView? {
        val normalized = identifier.trim()
        // A blank identifier returns null without calling the server.
        if (normalized.isBlank()) return null
        // A blank organization ID is omitted from the query.
        val orgId = organizationId?.takeIf { it.isNotBlank() }?.let { "&organizationId=${urlEncode(it)}" }.orEmpty()
        return getOptional("/payments/merchants/resolve?identifier=${urlEncode(normalized)}$orgId", MerchantResolveView.serializer())
    }
    suspend fun getProfileSecurityStatus(): ProfileSecurityStatusView =
        get("/profile/security", ProfileSecurityStatusView.serializer())

    suspend fun enrollOverdraft(): ProfileSecurityStatusView =
        post("/profile/security/overdraft/enroll", EmptyBody(), EmptyBody.serializer(), ProfileSecurityStatusView.serializer())

    suspend fun getLoanOffers(): LoanOfferResponseView? =
        getOptional("/loans/offers", LoanOfferResponseView.serializer())

    /**
     * A missing response is returned as an empty list.
     */
    suspend fun listMyLoans(): List<CustomerLoanView> =
        getOptional("/loans/me", ListSerializer(CustomerLoanView.serializer())).orEmpty()

    suspend fun getMyLoanServicing(loanId: String): LoanServicingView? =
        getOptional("/loans/me/${urlEncode(loanId)}/servicing", LoanServicingView.serializer())

    suspend fun getMyOverdraft(): OverdraftView? =
        getOptional("/loans/overdraft/me", OverdraftView.serializer())

    suspend fun applyLoan(request: LoanApplyRequestView): LoanApplicationResponseView =
        post("/loans", request, LoanApplyRequestView.serializer(), LoanApplicationResponseView.serializer())

    suspend fun applyExternalLoan(request: ExternalLoanApplicationRequestView): ExternalLoanApplicationResponseView =
        post("/loans/external/applications", request, ExternalLoanApplicationRequestView.serializer(), ExternalLoanApplicationResponseView.serializer())

    suspend fun makeLoanRepayment(request: LoanRepaymentRequestPayloadView): LoanRepaymentResponseView =
        post("/payments/loan-repayment", request, LoanRepaymentRequestPayloadView.serializer(), LoanRepaymentResponseView.serializer())

    suspend fun listCustomerInvoices(status: String? = null, query: String? = null, page: Int = 0, size: Int = 30): List<CustomerInvoiceView> {
        val params = buildList {
            // Negative pages become 0. Blank status or query filters are left out of the query
            // string.
            add("page=${page.coerceAtLeast(0)}")
            add("size=${size.coerceIn(1, 100)}")
            if (!status.isNullOrBlank()) add("status=${urlEncode(status.trim())}")
            if (!query.isNullOrBlank()) add("query=${urlEncode(query.trim())}")
        }.joinToString("&")
        val envelope = getOptional("/customers/invoices?$params", PagedEnvelope.serializer(CustomerInvoiceView.serializer()))
        // The list is read from items first, then content, then results. Whichever of these is
        // non-null first wins. A missing envelope or all-null fields yield an empty list.
        return envelope?.items ?: envelope?.content ?: envelope?.results.orEmpty()
    }

    suspend fun payCustomerInvoice(invoiceId: String, request: CustomerInvoicePaymentRequest): CustomerInvoicePaymentView =
        post("/customers/invoices/${urlEncode(invoiceId)}/pay", request, CustomerInvoicePaymentRequest.serializer(), CustomerInvoicePaymentView.serializer())

    suspend fun requireTotpOnNextLogin(): ProfileSecurityStatusView =
        post("/profile/security/totp/require", EmptyBody(), EmptyBody.serializer(), ProfileSecurityStatusView.serializer())

    suspend fun disableTotp(): ProfileSecurityStatusView =
        post("/profile/security/totp/disable", EmptyBody(), EmptyBody.serializer(), ProfileSecurityStatusView.serializer())

    suspend fun enrollTransactionPin(pin: String, confirmPin: String): ProfileSecurityStatusView =
        post(
            "/profile/security/transaction-pin/enroll",
            TransactionPinEnrollmentRequest(pin, confirmPin),
            TransactionPinEnrollmentRequest.serializer(),
            ProfileSecurityStatusView.serializer()
        )

    private fun requireQuoteEvidence(quoteId: String?, fingerprint: String?, flow: String) {
        // Null, blank or non-UUID quote IDs throw IllegalArgumentException.
        require(quoteId?.trim()?.let { value -> runCatching { UUID.fromString(value) }.getOrNull() } != null) { "An active fee quote with a valid quote ID is required before submitting a $flow." }
        // The fingerprint must be exactly 64 lowercase hex characters. Unlike the quote ID it is
        // not trimmed, so surrounding spaces or uppercase digits fail.
        require(fingerprint?.matches(Regex("^[a-f0-9]{64}$")) == true) { "Valid immutable fee quote evidence is required before submitting a $flow." }
    }

}

package com.garleza.superapp.customer

import com.garleza.superapp.api.AgentDirectoryEntryView
import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.api.MerchantResolveView
import com.garleza.superapp.api.NpsDestinationType
import com.garleza.superapp.api.NpsOutboundResultView
import com.garleza.superapp.api.NpsOutboundTransferRequest
import com.garleza.superapp.api.PaymentOperationResultView
import com.garleza.superapp.api.newNpsCorrelationId
import com.garleza.superapp.api.requireAgentWithdrawQuoteEvidence
import com.garleza.superapp.api.requireEswatiniMobileNumber
import com.garleza.superapp.api.requireStableAgentWithdrawTransactionReference
import java.util.UUID

open class CustomerDashboardRepository(
    private val api: CoreApiClient,
) {
    suspend fun executeMerchantPayment(
        prepared: PreparedMerchantPayment,
        pin: String? = null,
        authorizationId: String? = null,
    ): PaymentOperationResultView {
        // The quote evidence is checked before any network call. Its quoteId and fingerprint
        // replace whatever the prepared request carried.
        val quote = requireQuoteEvidence(prepared.quote)
        return api.payMerchant(
            prepared.request.copy(
                pin = pin?.trim()?.takeIf { it.isNotBlank() },
                authorizationId = authorizationId?.trim()?.takeIf { it.isNotBlank() },
                quoteId = quote.quoteId,
                quoteFingerprint = quote.quoteFingerprint,
            ),
        )
    }

    suspend fun resolveMerchant(identifier: String): MerchantResolveView =
        resolveMerchantForPayment(identifier)

    suspend fun outboundNpsTransfer(
        customerRef: String?,
        participantId: String?,
        participantCode: String?,
        destinationType: NpsDestinationType,
        destinationAccount: String?,
        beneficiaryName: String,
        amount: String?,
        currency: String? = "E",
        reference: String? = null,
        walletId: String? = null,
        pin: String? = null,
        authorizationId: String? = null,
        idempotencyKey: String? = null,
    ): NpsOutboundResultView {
        // Without a caller-supplied key, each call gets a fresh random key. A retry is only
        // recognised as the same request if the caller passes the same key again.
        val requestKey = idempotencyKey?.trim()?.takeIf { it.isNotBlank() }
            ?: "MOBILE-NPS-${UUID.randomUUID()}"
        // Only mobile-money destinations are checked as Eswatini numbers. Other non-bank types
        // pass through unchecked but are still sent as msisdn.
        val safeDestinationAccount = if (destinationType == NpsDestinationType.MOBILE_MONEY) {
            requireEswatiniMobileNumber(destinationAccount, "Mobile-money destination")
        } else {
            destinationAccount
        }
        val safeBeneficiaryName = beneficiaryName.trim()
        require(safeBeneficiaryName.isNotBlank()) { "Beneficiary name is required" }
        return api.outboundNpsTransfer(
            NpsOutboundTransferRequest(
                participantId = participantId,
                customerRef = customerRef,
                bankCode = participantCode,
                bankName = participantCode,
                destinationType = destinationType.name,
                destinationAccount = safeDestinationAccount,
                beneficiaryName = safeBeneficiaryName,
                bicfi = if (destinationType == NpsDestinationType.BANK) participantCode else null,
                msisdn = if (destinationType != NpsDestinationType.BANK) safeDestinationAccount else null,
                amount = amount,
                currency = currency,
                idempotencyKey = requestKey,
                reference = reference,
                finsysMessageReference = newNpsCorrelationId(),
                walletId = walletId,
                paymentDescription = if (destinationType == NpsDestinationType.BANK) {
                    "Bank Payments"
                } else {
                    "Mobile Money"
                },
                pin = pin,
                authorizationId = authorizationId,
            ),
        )
    }

    suspend fun prepareAgentWithdrawal(
        agentIdentifier: String,
        customerMsisdn: String?,
        amount: String,
        walletId: String,
        notes: String? = null,
        transactionReference: String?,
    ): PreparedAgentWithdrawal {
        // Every input is validated before the quote is fetched, so bad input fails with
        // IllegalArgumentException and no request is made.
        val stableReference = requireStableAgentWithdrawTransactionReference(transactionReference)
        val safeCustomerMsisdn = requireEswatiniMobileNumber(customerMsisdn, "Customer mobile number")
        val safeAgentIdentifier = agentIdentifier.trim()
        require(safeAgentIdentifier.isNotBlank()) { "Agent identifier is required." }
        val amountNorm = amount.trim()
        val walletNorm = walletId.trim()
        require(walletNorm.isNotBlank()) { "A wallet is required for agent cash-out." }
        val quote = requireAgentWithdrawQuoteEvidence(
            api.getAgentWithdrawQuote(
                agentIdentifier = safeAgentIdentifier,
                customerMsisdn = safeCustomerMsisdn,
                amount = amountNorm,
                walletId = walletNorm,
                transactionReference = stableReference,
            ),
            requestedAmount = amountNorm,
            requestedWalletId = walletNorm,
        )
        // The agent, amount and wallet come from the validated quote, not from the raw arguments.
        // The prepared withdrawal therefore matches what was quoted.
        return PreparedAgentWithdrawal(
            transactionReference = stableReference,
            agentIdentifier = quote.agentCode.orEmpty().trim(),
            customerMsisdn = safeCustomerMsisdn,
            amount = quote.amount.orEmpty().trim(),
            walletId = quote.walletId.orEmpty().trim(),
            notes = notes?.trim().takeIf { !it.isNullOrBlank() },
            quote = quote,
        )
    }

    /**
     * Only page 0 is requested. Entries without an agent code are dropped, so fewer than size may
     * come back.
     */
    suspend fun searchAgentDirectory(
        search: String? = null,
        size: Int = 12,
    ): List<AgentDirectoryEntryView> =
        api.listAgentDirectory(search = search, page = 0, size = size)
            .filter { !it.agentCode.isNullOrBlank() }
    /**
     * Agents are deduplicated by trimmed, upper-cased code, keeping the first occurrence. The
     * result count is clamped to 1..12, so a size of 0 still returns up to one agent and 50
     * returns at most 12.
     */
    suspend fun findNearbyAgents(
        latitude: Double,
        longitude: Double,
        radiusKm: Double = 10.0,
        size: Int = 6,
    ): List<AgentDirectoryEntryView> =
        api.listNearbyAgents(latitude = latitude, longitude = longitude, radiusKm = radiusKm)
            .map { toAgentDirectoryEntry(it) }
            .filter { !it.agentCode.isNullOrBlank() }
            .distinctBy { it.agentCode.orEmpty().trim().uppercase() }
            .take(size.coerceIn(1, 12))
}

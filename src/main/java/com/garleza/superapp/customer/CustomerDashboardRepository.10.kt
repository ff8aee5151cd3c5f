package com.garleza.superapp.customer

import com.garleza.superapp.api.AgentDirectoryEntryView
import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.api.CustomerPaymentFeeQuoteView
import com.garleza.superapp.api.CustomerReversalResponseView
import com.garleza.superapp.api.MerchantResolveView
import com.garleza.superapp.api.NearbyAgentEntryView
import com.garleza.superapp.api.TransactionDetailsView
import com.garleza.superapp.api.TransactionView
import java.math.BigDecimal
import java.util.Locale
import java.util.UUID

open class CustomerDashboardRepository(
    private val api: CoreApiClient,
) {
    // Tries each identifier variant; falls back to the last non-null resolution if it is usable.
    private suspend fun resolveMerchantForPayment(identifier: String): com.garleza.superapp.api.MerchantResolveView? {
        var lastResolved: com.garleza.superapp.api.MerchantResolveView? = null
        for (candidate in merchantIdentifierCandidates(identifier)) {
            // A thrown lookup counts as no result, so the next candidate is still tried.
            val resolved = runCatching { api.resolveMerchant(candidate) }.getOrNull()
            if (isMerchantResolveUsable(resolved)) return resolved
            if (resolved != null) lastResolved = resolved
        }
        return lastResolved?.takeIf(::isMerchantResolveUsable)
    }

    private fun merchantIdentifierCandidates(identifier: String): List<String> {
        val raw = identifier.trim()
        if (raw.isBlank()) return emptyList()
        // A set drops repeats while keeping order, so "12-34" is tried as "12-34", "1234", then
        // "0001234", and an all-digit input is not looked up twice.
        val candidates = mutableSetOf<String>()
        candidates += raw
        val digits = raw.filter(Char::isDigit)
        if (digits.isNotBlank()) {
            candidates += digits
            // Short numeric codes are also tried zero-padded to seven digits.
            if (digits.length in 4..6) {
                candidates += digits.padStart(7, '0')
            }
        }
        return candidates.toList()
    }

    private fun isMerchantResolveUsable(merchant: com.garleza.superapp.api.MerchantResolveView?): Boolean {
        if (merchant == null) return false
        // The first non-blank status field wins; uppercasing with a fixed English locale keeps the
        // comparison from depending on the device locale.
        val status = firstNonBlank(merchant.status, merchant.resolutionStatus, merchant.match?.status)
            ?.uppercase(Locale.ENGLISH)
        // A missing status is not a rejection; usability then rests on having a till, unit code,
        // short code or name.
        if (status in setOf("NOT_FOUND", "NOT_FOUND_OR_INACTIVE", "INACTIVE", "FAILED", "ERROR")) return false
        // Only an explicit false rejects; a null active flag passes.
        if (merchant.match?.active == false) return false
        return merchantResolvedTillNumber(merchant) != null ||
            merchantResolvedUnitCode(merchant) != null ||
            merchantResolvedOrganizationShortCode(merchant) != null ||
            merchantResolvedName(merchant) != null
    }

    private fun merchantResolvedTillNumber(merchant: com.garleza.superapp.api.MerchantResolveView): String? =
        firstNonBlank(merchant.tillNumber, merchant.match?.tillNumber)

    private fun merchantResolvedUnitCode(merchant: com.garleza.superapp.api.MerchantResolveView): String? =
        firstNonBlank(merchant.unitCode, merchant.match?.unitCode)

    private fun merchantResolvedOrganizationShortCode(merchant: com.garleza.superapp.api.MerchantResolveView): String? =
        firstNonBlank(merchant.organizationShortCode, merchant.match?.organizationShortCode)

    private fun merchantResolvedName(merchant: com.garleza.superapp.api.MerchantResolveView): String? =
        firstNonBlank(
            merchant.merchantName,
            merchant.match?.unitName,
            merchant.match?.organizationName,
            merchant.match?.organizationShortCode,
        )

    /**
     * Throws IllegalArgumentException when blank; callers get the trimmed ID.
     */
    private fun requireStableOperationId(value: String): String {
        val trimmed = value.trim()
        require(trimmed.isNotBlank()) { "A stable customer-payment operation ID is required." }
        return trimmed
    }

    private fun requireQuoteEvidence(quote: CustomerPaymentFeeQuoteView): CustomerPaymentFeeQuoteView {
        // The ID must parse as a UUID after trimming; a parse exception becomes null and fails the
        // check.
        require(quote.quoteId?.trim()?.let { runCatching { UUID.fromString(it) }.getOrNull() } != null) {
            "The payment quote did not include a valid quote ID."
        }
        // The fingerprint must be exactly 64 lowercase hex characters, untrimmed; uppercase hex is
        // rejected.
        require(quote.quoteFingerprint?.matches(Regex("^[a-f0-9]{64}$")) == true) {
            "The payment quote did not include valid immutable evidence."
        }
        // These fields are only checked for presence, not parsed as amounts or dates.
        require(!quote.principal.isNullOrBlank() && !quote.totalDebit.isNullOrBlank()) { "The payment quote did not include the principal and total debit." }
        require(!quote.currency.isNullOrBlank() && !quote.expiresAt.isNullOrBlank()) { "The payment quote did not include currency and expiry evidence." }
        return quote
    }

    private fun NearbyAgentEntryView.toAgentDirectoryEntry(): AgentDirectoryEntryView =
        AgentDirectoryEntryView(
            firstNonBlank(agentCode),
            firstNonBlank(fullName, agentCode),
            contactNumber.maskMobile(),
            firstNonBlank(address),
            false,
        )

    /**
     * "+27 82 123 4567" becomes "***4567"; input with fewer than four digits is returned unmasked.
     */
    private fun String?.maskMobile(): String? {
        val raw = this?.trim().orEmpty()
        if (raw.isBlank()) return null
        val digits = raw.filter(Char::isDigit)
        if (digits.length < 4) return raw
        return "***${digits.takeLast(4)}"
    }

    /**
     * Spaces are removed before measuring, so "1234 5678 90" becomes "****7890"; four characters
     * or fewer come back as they are.
     */
    private fun String?.maskAccountNumber(): String? {
        val raw = this?.trim()?.replace(" ", "").orEmpty()
        if (raw.isBlank()) return null
        if (raw.length <= 4) return raw
        return "****${raw.takeLast(4)}"
    }

    /**
     * Argument order sets priority; the result is trimmed, and all-blank input gives null.
     */
    private fun firstNonBlank(vararg values: String?): String? {
        return values.firstOrNull { !it.isNullOrBlank() }?.trim()
    }

    private data class MoneyFlowTotals(val moneyIn: BigDecimal, val moneyOut: BigDecimal)

    companion object

    open suspend fun loadCore(locale: String = "en-ZA"): CustomerDashboard = loadCoreSuspendImpl(locale)

    open suspend fun loadSupplementary(
        baseDashboard: CustomerDashboard,
        locale: String = "en-ZA",
    ): CustomerDashboardSupplementary = loadSupplementarySuspendImpl(baseDashboard, locale)

    open suspend fun loadWalletTransactions(
        walletId: String,
        limit: Int = 5,
    ): List<TransactionView> = loadWalletTransactionsSuspendImpl(walletId, limit)

    open suspend fun getTransactionDetails(receiptNumber: String): TransactionDetailsView =
        getTransactionDetailsSuspendImpl(receiptNumber)

    open suspend fun createReversalRequest(
        originalTransactionId: String,
        originalReceiptNumber: String,
        reasonCode: String,
        narrative: String,
        idempotencyKey: String,
    ): CustomerReversalResponseView = createReversalRequestSuspendImpl(
        originalTransactionId = originalTransactionId,
        originalReceiptNumber = originalReceiptNumber,
        reasonCode = reasonCode,
        narrative = narrative,
        idempotencyKey = idempotencyKey,
    )

    open suspend fun listMyReversalRequests(
        page: Int = 0,
        size: Int = 100,
    ): List<CustomerReversalResponseView> = listMyReversalRequestsSuspendImpl(
        page = page,
        size = size,
    )

}

/*
 * Validates an agent cash-out fee quote, and later the completed transaction result, before either
 * is trusted. requireAgentWithdrawQuoteEvidence checks the quote's ID, fingerprint, agent, wallet,
 * currency, money arithmetic, fee bearer and validity window against the requested amount and
 * wallet. requireAgentWithdrawResultMatchesQuote then checks a result against that same quote.
 * Failures throw AgentWithdrawQuoteValidationException as MISSING or MISMATCHED through two shared
 * helpers, or as EXPIRED when the quote is too close to expiry. The quote check and
 * isAgentWithdrawQuoteExpired share one safety window, so they apply the same expiry cutoff.
 */
package com.garleza.superapp.api

import java.math.BigDecimal
import java.time.Instant
import java.util.Locale
import java.util.UUID

// A quote expiring within this many seconds of now is treated as already expired.
internal const val AGENT_WITHDRAW_QUOTE_SAFETY_WINDOW_SECONDS = 5L

/**
 * Returns the trimmed reference. A blank reference, or one longer than 100 characters after
 * trimming, throws MISSING.
 */
internal fun requireStableAgentWithdrawTransactionReference(value: String): String =
    value.trim().takeIf { it.isNotBlank() && it.length <= 100 }
        ?: throw AgentWithdrawQuoteValidationException(
            AgentWithdrawQuoteFailure.MISSING,
            "A stable agent cash-out transaction reference is required before requesting a fee quote."
        )

/**
 * Returns the quote unchanged when every check passes, and the first failing check throws. The now
 * parameter defaults to the system clock and can be fixed by callers.
 */
internal fun requireAgentWithdrawQuoteEvidence(
    quote: AgentWithdrawQuoteView,
    expectedAmount: String,
    expectedWalletId: String,
    now: Instant = Instant.now()
): AgentWithdrawQuoteView {
    // An absent ID and one that does not parse as a UUID are both reported as MISSING, not
    // MISMATCHED.
    val quoteId = quote.quoteId?.trim()?.let { runCatching { UUID.fromString(it) }.getOrNull() }
        ?: missingQuote("The agent cash-out quote did not include a valid quote ID.")
    val fingerprint = quote.quoteFingerprint
    // The fingerprint is not trimmed and must be exactly 64 lowercase hex characters, so uppercase
    // hex fails.
    if (fingerprint == null || !fingerprint.matches(Regex("^[a-f0-9]{64}$"))) {
        missingQuote("The agent cash-out quote did not include valid immutable evidence.")
    }
    if (quote.agentCode.isNullOrBlank() || quote.agentName.isNullOrBlank()) {
        missingQuote("The agent cash-out quote did not identify the bound agent.")
    }
    val quotedWalletId = quote.walletId?.trim()?.takeIf { it.isNotBlank() }
        ?: missingQuote("The agent cash-out quote did not identify the wallet to debit.")
    // Only the expected ID is trimmed here, because the quoted one already was. The comparison is
    // case-sensitive.
    if (quotedWalletId != expectedWalletId.trim()) {
        mismatchedQuote("The agent cash-out quote was issued for a different wallet.")
    }
    val currency = quote.currency?.trim()?.takeIf { it.isNotBlank() }
        ?: missingQuote("The agent cash-out quote did not include its currency.")
    // The currency is already non-blank after trimming, so this only rejects codes longer than 8
    // characters.
    if (currency.length !in 1..8) {
        mismatchedQuote("The agent cash-out quote currency is invalid.")
    }

    // compareTo ignores scale, so "100" and "100.00" count as equal amounts.
    val principal = requiredMoney(quote.amount, "principal")
    val requestedPrincipal = requiredMoney(expectedAmount, "requested principal")
    val payerFee = requiredMoney(quote.fee, "payer fee")
    val payeeFee = requiredMoney(quote.payeeFee, "payee fee")
    val totalDebit = requiredMoney(quote.totalDebit, "total debit")
    val netCredit = requiredMoney(quote.netCredit, "net credit")
    val customerBalance = requiredMoney(quote.customerBalance, "customer balance")
    if (principal <= BigDecimal.ZERO || principal.compareTo(requestedPrincipal) != 0) {
        mismatchedQuote("The agent cash-out quote principal does not match the requested amount.")
    }
    if (payerFee < BigDecimal.ZERO || payeeFee < BigDecimal.ZERO || netCredit < BigDecimal.ZERO) {
        mismatchedQuote("The agent cash-out quote contains invalid fee economics.")
    }
    // For example, principal 100 with payer fee 2.50 requires a total debit of 102.50. A payee fee
    // of 1 requires a net credit of 99, and the balance must be at least 102.50.
    if (totalDebit.compareTo(principal + payerFee) != 0) {
        mismatchedQuote("The agent cash-out quote total debit does not conserve principal plus payer fee.")
    }
    if (netCredit.compareTo(principal - payeeFee) != 0) {
        mismatchedQuote("The agent cash-out quote net credit does not conserve principal less payee fee.")
    }
    if (customerBalance < totalDebit) {
        mismatchedQuote("The agent cash-out quote exceeds the quoted wallet balance.")
    }
    // The fee bearer is matched case-insensitively. Null is MISSING, but blank or unknown text is
    // MISMATCHED.
    val feeBearer = quote.feeBearer?.trim()?.uppercase(Locale.ROOT)
        ?: missingQuote("The agent cash-out quote did not include fee-bearer evidence.")
    if (feeBearer !in setOf("PAYER", "PAYEE", "SPLIT")) {
        mismatchedQuote("The agent cash-out quote contains invalid fee-bearer evidence.")
    }
    val valueTime = requiredInstant(quote.valueTime, "value time")
    val expiresAt = requiredInstant(quote.expiresAt, "expiry")
    // Expiry must be strictly after value time and no more than 3600 seconds later.
    if (!expiresAt.isAfter(valueTime) || expiresAt.isAfter(valueTime.plusSeconds(3_600))) {
        mismatchedQuote("The agent cash-out quote validity window is invalid.")
    }
    // With now at 12:00:00, an expiry of 12:00:05 throws EXPIRED and 12:00:06 passes.
    if (!expiresAt.isAfter(now.plusSeconds(AGENT_WITHDRAW_QUOTE_SAFETY_WINDOW_SECONDS))) {
        throw AgentWithdrawQuoteValidationException(
            AgentWithdrawQuoteFailure.EXPIRED,
            "The agent cash-out fee quote expired. Request a fresh quote before authorizing."
        )
    }
    return quote
}

/**
 * Non-throwing expiry test using the same cutoff as above. An absent or unparsable expiry counts
 * as expired.
 */
internal fun isAgentWithdrawQuoteExpired(
    quote: AgentWithdrawQuoteView,
    now: Instant = Instant.now()
): Boolean {
    val expiresAt = quote.expiresAt?.trim()?.let { runCatching { Instant.parse(it) }.getOrNull() }
        ?: return true
    return !expiresAt.isAfter(now.plusSeconds(AGENT_WITHDRAW_QUOTE_SAFETY_WINDOW_SECONDS))
}

internal fun requireAgentWithdrawResultMatchesQuote(
    result: AgentTransactionResultView,
    expectedTransactionReference: String,
    expectedAgentCode: String,
    expectedCustomerMsisdn: String,
    quote: AgentWithdrawQuoteView
): AgentTransactionResultView {
    // A blank expected reference throws MISSING before any comparison is made. The reference must
    // match exactly, the agent code ignores case, and the MSISDN must match after trimming.
    if (result.transactionReference?.trim() != requireStableAgentWithdrawTransactionReference(expectedTransactionReference)) {
        mismatchedQuote("The agent cash-out result has a different transaction reference.")
    }
    if (!result.agentCode?.trim().equals(expectedAgentCode.trim(), ignoreCase = true)) {
        mismatchedQuote("The agent cash-out result has a different agent destination.")
    }
    if (result.customerMsisdn?.trim() != expectedCustomerMsisdn.trim()) {
        mismatchedQuote("The agent cash-out result has a different customer identity.")
    }
    val receiptNumber = result.receiptNumber
    val status = result.status
    // After this check, both values are known to be non-null.
    if (receiptNumber.isNullOrBlank() || status.isNullOrBlank()) {
        missingQuote("The agent cash-out result did not include a receipt and status.")
    }
    if (status.trim().uppercase(Locale.ROOT) != "COMPLETED") {
        mismatchedQuote("The agent cash-out result did not confirm definitive completion.")
    }
    // Each result amount must equal the quoted value numerically. A missing value on either side
    // throws MISSING, labelled "result" or "quote".
    requireSameMoney(result.amount, quote.amount, "principal")
    requireSameMoney(result.fee, quote.fee, "payer fee")
    requireSameMoney(result.payeeFee, quote.payeeFee, "payee fee")
    requireSameMoney(result.totalDebit, quote.totalDebit, "total debit")
    requireSameMoney(result.netAmount, quote.netCredit, "net credit")
    // The ID and fingerprint are compared as trimmed text, not parsed, so their case and format
    // must match exactly.
    if (result.feeQuoteId?.trim() != quote.quoteId?.trim()) {
        mismatchedQuote("The agent cash-out result has a different fee quote ID.")
    }
    if (result.feeQuoteFingerprint?.trim() != quote.quoteFingerprint?.trim()) {
        mismatchedQuote("The agent cash-out result has a different fee quote fingerprint.")
    }
    return result
}

private fun requireSameMoney(actual: String?, expected: String?, label: String) {
    if (requiredMoney(actual, "result $label").compareTo(requiredMoney(expected, "quote $label")) != 0) {
        mismatchedQuote("The agent cash-out result $label does not match the approved quote.")
    }
}

/**
 * Any text that BigDecimal cannot parse counts as missing, including a negative sign with no
 * digits.
 */
private fun requiredMoney(value: String?, label: String): BigDecimal =
    value?.trim()?.toBigDecimalOrNull()
        ?: missingQuote("The agent cash-out quote did not include a valid $label.")

/**
 * orEmpty turns null into a parse failure, so null and malformed ISO-8601 instants are both
 * reported as MISSING.
 */
private fun requiredInstant(value: String?, label: String): Instant =
    runCatching { Instant.parse(value?.trim().orEmpty()) }.getOrNull()
        ?: missingQuote("The agent cash-out quote did not include a valid $label.")

/**
 * Returning Nothing lets callers use this after ?: and lets Kotlin treat the value as non-null
 * afterwards.
 */
private fun missingQuote(message: String): Nothing =
    throw AgentWithdrawQuoteValidationException(AgentWithdrawQuoteFailure.MISSING, message)

private fun mismatchedQuote(message: String): Nothing =
    throw AgentWithdrawQuoteValidationException(AgentWithdrawQuoteFailure.MISMATCHED, message)

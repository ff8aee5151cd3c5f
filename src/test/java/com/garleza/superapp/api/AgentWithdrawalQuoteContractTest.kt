/*
 * Checks the agent withdrawal quote contract in both directions. A quote is accepted only if its
 * money adds up, it matches the wallet and amount asked for, and it is still inside its expiry
 * window. A completed result must repeat the quote's figures and references. Each rejection
 * surfaces as an AgentWithdrawQuoteValidationException carrying a MISSING, MISMATCHED or EXPIRED
 * failure.
 */
package com.garleza.superapp.api

import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test

class AgentWithdrawalQuoteContractTest {
    private val now = Instant.parse("2026-01-01T10:00:00Z")
    /**
     * The figures balance. The total debit is 100.00 + 1.50 fee = 101.5, the net credit is 100.00
     * − 2 payee fee = 98.00, and a balance of 101.50 covers the debit exactly.
     */
    private val quote = AgentWithdrawQuoteView(
        agentCode = "AG01", agentName = "Corner Shop", amount = "100.00", fee = "1.50", payeeFee = "2",
        totalDebit = "101.5", netCredit = "98.00", currency = "SZL", customerBalance = "101.50", walletId = "w1",
        quoteId = "3f2b1c7e-9a4d-4c1e-8f00-1234567890ab", quoteFingerprint = "a".repeat(64), feeBearer = "payer",
        valueTime = "2026-01-01T10:00:00Z", expiresAt = "2026-01-01T10:10:00Z",
    )

    /**
     * fail throws an AssertionError, which this catch does not take, so a check that passes fails
     * the test. The error call only gives the try branch the right type.
     */
    private fun failureOf(block: () -> Unit): AgentWithdrawQuoteFailure = try {
        block(); fail("expected a rejected quote"); error("unreachable")
    } catch (e: AgentWithdrawQuoteValidationException) {
        e.failure
    }

    private fun check(q: AgentWithdrawQuoteView, at: Instant = now) =
        failureOf { requireAgentWithdrawQuoteEvidence(q, "100", "w1", at) }

    @Test
    fun quoteThatConservesMoneyIsReturnedUnchanged() {
        // The wallet id " w1 " still matches "w1", so it is trimmed before comparison, and the
        // quote comes back as the same instance.
        assertSame(quote, requireAgentWithdrawQuoteEvidence(quote, "100", " w1 ", now))
    }

    @Test
    fun quoteEvidenceFailures() {
        assertEquals(AgentWithdrawQuoteFailure.MISSING, check(quote.copy(quoteId = "not-a-uuid")))
        // The same 64 characters in upper case count as missing evidence, not as a mismatch.
        assertEquals(AgentWithdrawQuoteFailure.MISSING, check(quote.copy(quoteFingerprint = "A".repeat(64))))
        assertEquals(AgentWithdrawQuoteFailure.MISMATCHED, check(quote.copy(walletId = "w2")))
        assertEquals(AgentWithdrawQuoteFailure.MISMATCHED, check(quote.copy(totalDebit = "101.00")))
        assertEquals(AgentWithdrawQuoteFailure.MISMATCHED, check(quote.copy(netCredit = "100")))
        // A balance one cent below the 101.50 total debit is rejected.
        assertEquals(AgentWithdrawQuoteFailure.MISMATCHED, check(quote.copy(customerBalance = "101.49")))
        assertEquals(AgentWithdrawQuoteFailure.MISMATCHED, check(quote.copy(feeBearer = "BANK")))
        // An expiry one hour and one second after the value time is rejected, even though it lies
        // in the future.
        assertEquals(AgentWithdrawQuoteFailure.MISMATCHED, check(quote.copy(expiresAt = "2026-01-01T11:00:01Z")))
        // Expiring 5 seconds from now is already expired; 6 seconds is still usable.
        assertEquals(AgentWithdrawQuoteFailure.EXPIRED, check(quote, Instant.parse("2026-01-01T10:09:55Z")))
        requireAgentWithdrawQuoteEvidence(quote, "100", "w1", Instant.parse("2026-01-01T10:09:54Z"))
        // The page's check before the step-up: the same window, and a quote without an expiry counts as expired.
        assertTrue(isAgentWithdrawQuoteExpired(quote, Instant.parse("2026-01-01T10:09:55Z")))
        assertFalse(isAgentWithdrawQuoteExpired(quote, Instant.parse("2026-01-01T10:09:54Z")))
        assertTrue(isAgentWithdrawQuoteExpired(quote.copy(expiresAt = null), now))
        assertEquals(AgentWithdrawQuoteFailure.MISSING, failureOf { requireStableAgentWithdrawTransactionReference("  ") })
    }

    @Test
    fun resultMustEchoTheQuoteAndComplete() {
        val result = AgentTransactionResultView(
            transactionReference = "ref-1", agentCode = "ag01", customerMsisdn = "+26876123456", receiptNumber = "R1",
            status = "COMPLETED", amount = "100", fee = "1.5", payeeFee = "2.00", totalDebit = "101.50", netAmount = "98",
            feeQuoteId = quote.quoteId, feeQuoteFingerprint = quote.quoteFingerprint,
        )
        assertSame(result, requireAgentWithdrawResultMatchesQuote(result, "ref-1", "AG01", "+26876123456", quote))
        assertEquals(AgentWithdrawQuoteFailure.MISMATCHED, failureOf {
            requireAgentWithdrawResultMatchesQuote(result.copy(status = "PENDING"), "ref-1", "AG01", "+26876123456", quote)
        })
        assertEquals(AgentWithdrawQuoteFailure.MISMATCHED, failureOf {
            requireAgentWithdrawResultMatchesQuote(result.copy(fee = "2"), "ref-1", "AG01", "+26876123456", quote)
        })
    }
}

/*
 * Checks the payment input rules as plain functions, with no UI. These cover amount normalization
 * to two decimals, parsing of recipient numbers into a display number and ordered API fallbacks,
 * and which payment outcome strings end a quoted payment.
 */
package com.garleza.superapp.ui.screens

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class PaymentRulesTest {
    @Test
    fun amountsArePositiveWithAtMostTwoDecimals() {
        // Surrounding spaces are trimmed and the amount is padded to two decimals; grouping commas
        // and a leading currency letter are dropped.
        assertEquals("12.50", normalizePaymentAmount(" 12.5 "))
        assertEquals("1200.00", normalizePaymentAmount("1,200"))
        assertEquals("10.00", normalizePaymentAmount("E10"))
        // Zero, negatives, more than two decimals, a trailing dot, letters and empty input are all
        // rejected. Each input doubles as the assertion message.
        listOf("0", "0.00", "-5", "1.234", "12.", "abc", "").forEach { assertNull(it, normalizePaymentAmount(it)) }
    }

    @Test
    fun recipientsNormalizeToE164WithTheOtherNumbersAsFallbacks() {
        // An eight-digit local number with a space becomes "+26876123456", which serves as both
        // the display recipient and the only API recipient.
        assertEquals(SendMoneyRecipientInput("+26876123456", listOf("+26876123456")), parseSendMoneyRecipientInput("7612 3456"))
        // Numbers separated by "/", ";" and "," are split. The first one is shown, the repeated
        // 78111222 appears once, and 22123456 is left out of the API list.
        val contact = parseSendMoneyRecipientInput("+268 78111222 / 22123456; 2687612-3456, 78111222")!!
        assertEquals("+26878111222", contact.displayRecipient)
        assertEquals(listOf("+26878111222", "+26876123456"), contact.apiRecipients)
        // When the only number is one the parser drops, there is no recipient at all.
        assertNull(parseSendMoneyRecipientInput("22123456"))
    }

    @Test
    fun onlySuccessesAndFinalFailuresEndAQuotedPayment() {
        // Outcome matching ignores surrounding spaces and letter case.
        assertTrue(isSuccessfulCustomerPaymentOutcome(" completed "))
        assertTrue(isDefinitiveCustomerPaymentOutcome("REJECTED"))
        assertFalse(isSuccessfulCustomerPaymentOutcome("REJECTED"))
        // In-progress states and a missing status do not end the payment.
        listOf("PENDING", "PROCESSING", null).forEach { assertFalse(isDefinitiveCustomerPaymentOutcome(it)) }
    }
}

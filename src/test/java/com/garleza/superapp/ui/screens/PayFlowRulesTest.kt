/*
 * Checks the rules the pay flows use: validation of a destination account against its participant,
 * how typed destinations are cleaned, how bundle and preset picks fill the amount, code and
 * reference, and how a bulk-send draft is fingerprinted. Every handler is called directly with
 * state holders and a focus manager that does nothing, so no UI is rendered.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import com.garleza.superapp.api.NpsDestinationType
import com.garleza.superapp.api.NpsDestinationValidationError
import com.garleza.superapp.api.NpsParticipantView
import com.garleza.superapp.api.validateNpsDestination
import com.garleza.superapp.idempotency.P2pBulkDraftFingerprintEntry
import com.garleza.superapp.idempotency.p2pBulkDraftFingerprint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PayFlowRulesTest {
    /**
     * A bank that needs 11 digits starting with "62" and accepts transfers.
     */
    private val bank = NpsParticipantView("NPS-FNB", "FNB", "FNB", NpsDestinationType.BANK, 11, listOf("62"), true, null)
    /**
     * The wallet copy drops the length and prefix settings, yet its numbers are still checked for
     * length and prefix, so those rules come from the destination type.
     */
    private val wallet = bank.copy(destinationType = NpsDestinationType.MOBILE_MONEY, accountNumberLength = null, accountPrefixes = emptyList())

    @Test
    fun npsDestinationsFollowTheirParticipantsRules() {
        fun error(participant: NpsParticipantView, account: String) = validateNpsDestination(participant, account).error
        // A blank account is REQUIRED before any other check, and an unavailable participant is
        // refused even for a valid number.
        assertEquals(NpsDestinationValidationError.REQUIRED, error(bank, " "))
        assertEquals(NpsDestinationValidationError.UNAVAILABLE, error(bank.copy(transferAvailable = false), "62123456789"))
        // 11 characters including a letter give DIGITS_ONLY, 10 digits give LENGTH, and a wrong
        // first digit gives PREFIX.
        assertEquals(NpsDestinationValidationError.DIGITS_ONLY, error(bank, "6212345678x"))
        assertEquals(NpsDestinationValidationError.LENGTH, error(bank, "6212345678"))
        assertEquals(NpsDestinationValidationError.PREFIX, error(bank, "72123456789"))
        assertNull(error(bank, "62123456789"))
        // With no length and no prefixes, any digits pass.
        assertNull(error(bank.copy(accountNumberLength = null, accountPrefixes = emptyList()), "1"))

        // Spaces, dashes and the +268 country code are handled, and the number comes back in +268
        // form.
        assertEquals("+26878111222", validateNpsDestination(wallet, "+268 7811-1222").normalized)
        assertEquals(NpsDestinationValidationError.LENGTH, error(wallet, "781112"))
        assertEquals(NpsDestinationValidationError.PREFIX, error(wallet, "22123456"))
        assertEquals(NpsDestinationValidationError.DIGITS_ONLY, error(wallet, "7811122a"))
    }

    @Test
    fun destinationInputKeepsDigitsForBanksAndNormalizesWalletNumbers() {
        val account = mutableStateOf("")
        // For a bank, everything but digits is removed as the customer types.
        onDestinationAccountChange(bank, account)("62-1234 56789")
        assertEquals("62123456789", account.value)
        onDestinationAccountChange(wallet, account)("78111222")
        assertEquals("+26878111222", account.value)
        // A partial wallet number is kept as typed and only a complete one is rewritten, so typing
        // is not interrupted.
        onDestinationAccountChange(wallet, account)("7811")
        assertEquals("7811", account.value)
    }

    /**
     * Handlers that clear focus can run here without any composition.
     */
    private val focus = object : FocusManager {
        override fun clearFocus(force: Boolean) = Unit
        override fun moveFocus(focusDirection: FocusDirection) = false
    }

    @Test
    fun bundlesSetTheAmountUntilItIsTypedOver() {
        val bundle = airtimeBundles.first()
        val code = mutableStateOf("")
        val amount = mutableStateOf("5")
        val reference = mutableStateOf("")
        // Picking a bundle sets the code, sets the amount to its price and uses its name as the
        // reference.
        BundleSelectClick(null, focus, bundle, code, amount, reference)()
        assertEquals(listOf(bundle.code, bundle.price, bundle.bundleName), listOf(code.value, amount.value, reference.value))
        AmountChangeHandler(AirtimePurchaseVariant.AIRTIME, amount, code)("12")
        assertEquals(bundle.code, code.value)
        // Typing over the amount keeps the bundle code for airtime but clears it for data.
        AmountChangeHandler(AirtimePurchaseVariant.DATA, amount, code)("13")
        assertEquals("", code.value)
        // A quick pick keeps the reference the customer typed.
        reference.value = "for mum"
        PresetAmountClick(null, focus, "20", "No-frills bundle", amount, reference)()
        assertEquals("20" to "for mum", amount.value to reference.value)
    }

    @Test
    fun bulkKeysFollowTheWholeDraftInOrder() {
        val rows = listOf(
            P2pBulkDraftFingerprintEntry("+26878111222", "50.00", null),
            P2pBulkDraftFingerprintEntry("+26876999999", "20.00", "Lindiwe"),
        )
        // The fingerprint trims recipients and the reference, so padded copies give the same key.
        // Changing the order of rows, the last argument or the number of rows each gives a
        // different key.
        val draft = p2pBulkDraftFingerprint(rows, "rent", "7001")
        assertEquals(draft, p2pBulkDraftFingerprint(rows.map { it.copy(recipient = " ${it.recipient}") }, " rent ", "7001"))
        assertNotEquals(draft, p2pBulkDraftFingerprint(rows.reversed(), "rent", "7001"))
        assertNotEquals(draft, p2pBulkDraftFingerprint(rows, "rent", "7002"))
        assertNotEquals(draft, p2pBulkDraftFingerprint(rows.take(1), "rent", "7001"))
    }
}

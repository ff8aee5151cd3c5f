/*
 * Runs the pay tab's send-money route end to end as a customer. `send` fills the form, waits for
 * the preview to set `pendingSendMoneyConfirmation`, then enters the PIN and sends. The tests then
 * wait on `pay` for the success page or the overdraft consent prompt and compare balances reloaded
 * through repositories before and after.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.garleza.superapp.composeRules
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.customerRepository
import com.garleza.superapp.payTab
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PayTabTest {
    /**
     * No activity is needed here, so the plain compose rule is enough.
     */
    private val compose = createComposeRule()

    @get:Rule
    val rules: RuleChain = composeRules(compose)

    private val thandi = customerRepository("thandi")
    /**
     * Reloads core data through the given repository each time, so `thandi` can be read before and
     * after the payment.
     */
    private fun balance(repo: CustomerDashboardRepository) =
        BigDecimal(runBlocking { repo.loadCore() }.balance.currentBalance)

    private lateinit var pay: PayTabState
    private val notice = mutableStateOf<String?>(null)

    /** The pay tab on its send-money route, with step-up approved at once. */
    private fun showSendMoney() = compose.payTab(PayRoute.SEND_MONEY, thandi, notice) { pay = it }

    /**
     * The PIN is typed only after the preview state is set. Entering it earlier would find no PIN
     * field. A failed preview times out here after 60 seconds.
     */
    private fun send(amount: String) {
        compose.onNodeWithText("Recipient mobile number").performTextInput("78111222")
        compose.onNodeWithText("Amount").performTextInput(amount)
        compose.onNodeWithText("Continue").performClick()
        compose.waitUntil(60_000) { pay.pendingSendMoneyConfirmation.value != null }
        compose.onNodeWithText("Transaction PIN").performScrollTo().performTextInput("2580")
        compose.onNodeWithText("Send").performScrollTo().performClick()
    }

    @Test
    fun sendMoneyPreviewsTheFeeAndMovesBothBalances() {
        val sipho = customerRepository("sipho")
        val before = balance(thandi) to balance(sipho)
        showSendMoney()
        send("100")
        // Waiting on either outcome makes a failed payment stop at `assertNull` with its message,
        // not at a timeout.
        compose.waitUntil(60_000) { pay.transactionSuccessPage.value != null || notice.value != null }
        assertNull(notice.value)
        val page = pay.transactionSuccessPage.value!!
        // Only the first word is compared, so the rest of the display name does not matter.
        assertEquals("Sipho", page.recipientName.substringBefore(' '))
        // The payer loses the total debit shown on the page, amount plus any fee, while the
        // recipient gains exactly the 100.00 sent.
        assertEquals(before.first - BigDecimal(page.totalDebit), balance(thandi))
        assertEquals(before.second + BigDecimal("100.00"), balance(sipho))
    }

    @Test
    fun overdraftConsentReplaysTheSamePaymentOnce() {
        val before = balance(thandi)
        showSendMoney()
        // Asking for 50 more than the balance forces the overdraft path. `toPlainString` keeps the
        // amount free of exponent notation.
        send((before + BigDecimal("50")).toPlainString())
        compose.waitUntil(60_000) { pay.pendingOverdraftConsent.value != null }
        compose.onNodeWithText("Accept and continue").performClick()
        compose.waitUntil(60_000) { pay.transactionSuccessPage.value != null }
        // Accepting clears the consent prompt.
        assertNull(pay.pendingOverdraftConsent.value)
        // Paid once, under the consent's key: the balance is down by one total debit.
        assertEquals(before - BigDecimal(pay.transactionSuccessPage.value!!.totalDebit), balance(thandi))
    }
}

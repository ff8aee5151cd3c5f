/*
 * Sends 100 by phone number through MainActivity and checks both customers' balances straight from
 * the core API stub, read before the walk and after it. The walk signs in, skips the tour and
 * fills the send form. It then confirms with the transaction PIN and the step-up PIN pad. Next it
 * opens the receipt and checks that the pay hub lists the payee as a recent recipient whose tap
 * prefills the number. Fields are scrolled into view before typing.
 */
package com.garleza.superapp

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.garleza.stubs.StubServersRule
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Send money from MainActivity, signed in as thandi, seen in the core API stand-in's balances. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class PayJobsTest {
    @get:Rule(order = 0)
    val stubs = StubServersRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * loadCore suspends, so runBlocking is used; BigDecimal keeps the comparison exact and
     * scale-sensitive, so the stub's two-decimal strings stay two-decimal after adding or
     * subtracting "102.00" or "100.00".
     */
    private fun balance(user: String) = BigDecimal(runBlocking { customerRepository(user).loadCore() }.balance.currentBalance)

    /**
     * Finds the editable field by its label and scrolls to it, since the form may reach below the
     * visible area.
     */
    private fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextInput(text)

    @Test
    fun sendMoneyToAPhoneNumber() {
        // Both balances are taken before sign-in, so the differences below come from this payment
        // alone.
        val before = balance("thandi") to balance("sipho")
        compose.signIn("thandi", "Thandi#2024")
        compose.createPin("2580")
        compose.waitForText("Skip tour")
        compose.onNodeWithText("Skip tour").performClick()

        // The selectable node is the Pay tab, not another text that reads "Pay".
        compose.onNode(hasText("Pay") and isSelectable()).performClick()
        compose.onNodeWithText("Send").performClick()
        type("Recipient mobile number", "78111222")
        type("Amount", "100")
        compose.onNodeWithText("Continue").performClick()
        compose.waitForText("Sipho Nkambule")
        type("Transaction PIN", "2580")
        // The confirm button, told apart by its click action and reached by scrolling.
        compose.onNode(hasText("Send") and hasClickAction()).performScrollTo().performClick()
        // The step-up pad asks for the service PIN.
        compose.waitOrShow("PIN pad") { compose.onAllNodes(hasText("0") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.enterPin("2580")
        compose.waitForText("Payment successful")
        // 100 plus the P2P fee of 1.50 + 0.5 %.
        assertEquals(before.first - BigDecimal("102.00"), balance("thandi"))
        // Worked fee: 0.5 % of 100 is 0.50, plus 1.50 gives 2.00, so the sender loses 102.00 while
        // the payee gets exactly 100.00.
        assertEquals(before.second + BigDecimal("100.00"), balance("sipho"))

        // The receipt opens on the activity tab; the pay hub then offers Sipho as a recent recipient.
        compose.click("View receipt")
        compose.waitForText("Close receipt")
        compose.onNode(hasText("Pay") and isSelectable()).performClick()
        // Recent recipient rows start with the name and a separator, so this waits for the row,
        // not the name elsewhere.
        compose.waitForText("Sipho Nkambule · ")
        compose.onNode(hasText("Sipho Nkambule · ", substring = true) and hasClickAction()).performScrollTo().performClick()
        // The prefilled field holds the number typed earlier with the +268 prefix, which shows the
        // tap carried the recipient over.
        compose.waitOrShow("prefilled recipient") { compose.onAllNodes(hasSetTextAction() and hasText("+26878111222")).fetchSemanticsNodes().isNotEmpty() }
    }
}

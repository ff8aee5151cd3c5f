package com.garleza.superapp

import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.garleza.stubs.StubServersRule
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Pay a bill and pay a merchant from MainActivity as thandi, seen in the core API stand-in's balances. */
@Config(qualifiers = "w411dp-h2000dp")
abstract class BillAndMerchantJobTest {
    @get:Rule(order = 0)
    val stubs = StubServersRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    protected fun balance() = BigDecimal(runBlocking { customerRepository("thandi").loadCore() }.balance.currentBalance)

    /** Signed in, the pay tab's [entry] opened. */
    protected fun open(entry: String) {
        compose.signIn("thandi", "Thandi#2024")
        compose.createPin("2580")
        compose.waitForText("Skip tour")
        compose.click("Skip tour")
        compose.onNode(hasText("Pay") and isSelectable()).performClick()
        compose.click(entry)
    }

    protected fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextInput(text)

    /** Quote, then the transaction PIN and the step-up's service PIN. */
    protected fun pay(cta: String) {
        compose.click(cta)
        compose.waitForText("Pay now")
        type("Transaction PIN", "2580")
        compose.click("Pay now")
        compose.waitOrShow("PIN pad") { compose.onAllNodes(hasText("0") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.enterPin("2580")
        compose.waitForText("Payment successful")
    }
}

@RunWith(RobolectricTestRunner::class)
class PayBillJobTest : BillAndMerchantJobTest() {
    @Test
    fun payABillAndKeepTheBillerAsAFavourite() {
        val before = balance()
        open("Pay bill")
        compose.waitForText("No saved billers yet")
        type("Search billers", "water")
        compose.waitOrShow("search result") { compose.onAllNodes(hasText("Eswatini Electricity Company")).fetchSemanticsNodes().isEmpty() }
        compose.click("Eswatini Water Services Corporation")
        type("Account number", "WS-10233")
        type("Amount", "120")
        pay("Pay bill")
        // 120 plus the bill fee of 3.00.
        assertEquals(before - BigDecimal("123.00"), balance())

        compose.click("Add to favourites")
        compose.waitForText("Saved to your favourites.")
        compose.click("Done")
        compose.onNode(hasText("Pay") and isSelectable()).performClick()
        compose.click("Pay bill")
        compose.click("Eswatini Water Services Corporation · WS-10233")
        compose.waitForText("Paying Eswatini Water Services Corporation")
        compose.onNode(hasSetTextAction() and hasText("WS-10233")).assertExists()
        compose.onNodeWithContentDescription("Back").performClick()
        compose.click("Pay bill")
        compose.click("Remove")
        compose.waitForText("No saved billers yet")

        // The core API's favourite billers, from the payment made above: a tap prefills the bill.
        compose.waitForText("WS-10233 · SZL 120.00")
        compose.click("Eswatini Water Services Corporation · WS-10233 · SZL 120.00")
        compose.waitForText("Paying Eswatini Water Services Corporation")
        compose.onNode(hasSetTextAction() and hasText("WS-10233")).assertExists()
        compose.onNode(hasSetTextAction() and hasText("120.00")).assertExists()
        // A quote cancelled returns to the pay menu.
        compose.click("Pay bill")
        compose.click("Cancel")
        compose.waitForText("Choose what you want to do.")
    }
}

@RunWith(RobolectricTestRunner::class)
class PayMerchantJobTest : BillAndMerchantJobTest() {
    @Test
    fun payAMerchantByItsTill() {
        val before = balance()
        open("Pay merchant")
        type("Merchant till number", "5100231")
        type("Amount", "80")
        pay("Pay merchant")
        compose.waitForText("Mbabane Fresh Market")
        // The merchant bears the 1 % fee.
        assertEquals(before - BigDecimal("80.00"), balance())

        // The receipt: its PDF handed to the share sheet, its reference to the clipboard.
        compose.click("Download receipt")
        val share = compose.nextStarted { it.action == Intent.ACTION_CHOOSER }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", share.type)
        compose.waitForText("Receipt downloaded")
        compose.click("Copy reference")
        compose.waitForText("Reference copied")
        val clipboard = compose.activity.getSystemService(ClipboardManager::class.java)!!
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.isNotBlank())

        // A tip for the merchant just paid: Pay merchant opens with its till and the tip reference.
        compose.click("Add tip")
        compose.waitForText("Pay a shop with its till number.")
        compose.onNode(hasSetTextAction() and hasText("5100231")).assertExists()
        compose.onNode(hasSetTextAction() and hasText("Tip")).assertExists()
        // The merchant just paid is among the recent merchants.
        compose.waitForText("· 5100231")
    }
}

/*
 * Runs four customer jobs end to end (budgets, loans, rewards and deals), each signing in,
 * creating a service PIN, opening its service from the Services tab and checking both the screen
 * text and the stub wallet balance. The abstract base holds the compose rule, a rule chain that
 * starts the stub servers before the activity, and the shared helpers; each subclass has one test.
 * Every test calls openService first, because the other helpers assume a service screen is already
 * showing. Balance assertions start from the seeded main wallet of SZL 4,044.50 and add or
 * subtract the money each job moves.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.garleza.stubs.StubServersRule
import com.garleza.superapp.MainActivity
import com.garleza.superapp.click
import com.garleza.superapp.coreApi
import com.garleza.superapp.createPin
import com.garleza.superapp.enterPin
import com.garleza.superapp.shown
import com.garleza.superapp.signIn
import com.garleza.superapp.waitForText
import com.garleza.superapp.waitOrShow
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Loans, budgets, rewards and deals, each from the start: signed in, through the services tab,
 * money seen moving. One class a job, so each starts the app in a fresh test JVM.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class GrowthServicesJobTest {
    protected val compose = createAndroidComposeRule<MainActivity>()

    /**
     * StubServersRule is outermost so the servers exist before MainActivity starts and outlive it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StubServersRule()).around(compose)

    /**
     * Fails through waitOrShow with the message "no '<text>'" if the text is still shown when the
     * wait ends.
     */
    protected fun gone(text: String) = compose.waitOrShow("no '$text'") { !compose.shown(text) }
    /**
     * Finds the editable field whose text includes the label. The scroll is wrapped in runCatching
     * so that a field that cannot be scrolled to still has its text set. Replacement, not input,
     * means typing twice overwrites the field and does not append.
     */
    protected fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).apply { runCatching { performScrollTo() } }.performTextReplacement(text)

    /** Thandi's main wallet balance in the core API stand-in. */
    protected fun balance(): BigDecimal = runBlocking { BigDecimal(coreApi("thandi").getWallets().first().balance!!) }

    /** Signed in as thandi with a new service PIN, then the service's entry on the services tab. */
    protected fun openService(title: String) {
        compose.signIn("thandi", "Thandi#2024")
        compose.createPin("2580")
        // Waiting for the seeded balance shows that the home dashboard has loaded before the
        // Services tab is clicked.
        compose.waitForText("SZL 4,044.50")
        compose.click("Services")
        compose.waitForText(title)
        compose.click(title)
    }
}

class BudgetsJobTest : GrowthServicesJobTest() {
    @Test
    fun budgetsListWithSummaryCreateEditDelete() {
        openService("Budget Management")
        compose.waitForText("Bill payment")
        type("Category", "Airtime")
        type("Limit amount", "100")
        compose.click("Weekly")
        compose.click("Create budget")
        compose.waitForText("Budget created.")
        compose.waitForText("SZL 700.00") // budgeted in the summary: 600 + 100
        // Index 1 is the second Edit button. The totals that follow (600 + 150 = 750) show that it
        // edits the budget just created, not the seeded one.
        compose.onAllNodes(hasClickAction() and hasText("Edit"))[1].performScrollTo().performClick()
        type("Edit limit", "150")
        compose.click("Save budget")
        compose.waitForText("Budget updated.")
        compose.waitForText("SZL 750.00")
        // The second Remove button removes that same budget, so the 750 total should disappear.
        compose.onAllNodes(hasClickAction() and hasText("Remove"))[1].performScrollTo().performClick()
        compose.waitForText("Budget removed.")
        gone("SZL 750.00")
    }
}

class LoansJobTest : GrowthServicesJobTest() {
    /** Waits with the test clock moving: the screen reloads 750 ms after a loan moves money, for the ledger to settle. */
    private fun settled(what: String, condition: () -> Boolean) = compose.waitOrShow(what) { compose.mainClock.advanceTimeBy(100); condition() }

    @Test
    fun loanAppliedRepaidWithReceiptAndOverdraftEnrolled() {
        openService("Loans")
        compose.waitForText("Growth tier A")
        compose.click("Apply for Quick Loan")
        type("Loan amount", "500")
        compose.waitForText("SZL 535.00") // the pricing preview: 500 + 5% + E10 fee
        type("Loan transaction PIN", "2580")
        compose.click("Submit loan request")
        compose.enterPin("2580")
        // Disbursement of the 535.00 due leads to the repayment suggestions; half of it is 267.50.
        compose.waitForText("Pay half")
        compose.click("Pay half")
        type("Repayment PIN", "2580")
        // The button is polled with the test clock moving forward, because it does not become
        // enabled at once after the PIN is typed.
        settled("Repay now enabled") { compose.onAllNodes(hasText("Repay now") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.click("Repay now")
        compose.enterPin("2580")
        // The receipt names the loan it paid; only the reference prefix is matched.
        compose.waitForText("Paid to: LN-")
        compose.click("Done")
        settled("the loan reloaded") { compose.shown("SZL 267.50") } // owed after fee and interest, then principal
        compose.click("Build limit")
        compose.waitForText("Switch on overdraft")
        compose.click("Switch on overdraft")
        compose.waitForText("Overdraft switched on.")
        // 4,044.50 + 500 disbursed - 267.50 repaid
        assertEquals(BigDecimal("4277.00"), balance())
    }
}

class RewardsJobTest : GrowthServicesJobTest() {
    @Test
    fun rewardRedeemedFromTheCatalogueShowsInTheHistory() {
        openService("Rewards")
        compose.waitForText("65 points") // one point a whole E10 of the seeded payments (450 and 200)
        compose.click("Redeem E10 wallet cashback")
        type("Reference (optional)", "Birthday")
        compose.click("Confirm redeem")
        // Redeeming costs 50 points, so 65 − 50 leaves 15, and the history shows the −50 entry.
        compose.waitForText("Redeemed E10 wallet cashback. Remaining points 15.")
        compose.waitForText("-50")
        // Matching all nodes lets the wait pass whether one or several nodes show the text.
        compose.waitOrShow("'15 points' on the card") { compose.onAllNodes(hasText("15 points")).fetchSemanticsNodes().isNotEmpty() }
        // The E10 cashback lands in the main wallet: 4,044.50 + 10 = 4,054.50.
        assertEquals(BigDecimal("4054.50"), balance())
    }
}

class DealsJobTest : GrowthServicesJobTest() {
    @Test
    fun dealsBoughtForSelfAndForAnotherNumberLeaveProductBalances() {
        openService("Deals")
        compose.click("Data")
        compose.waitForText("Buy 1 GB data")
        compose.click("Buy 1 GB data")
        // The first purchase is for the signed-in number; the second goes to another number, so
        // its bundle should not appear in this number's balances.
        compose.click("For me")
        type("Purchase PIN", "2580")
        compose.click("Confirm purchase")
        compose.waitForText("Purchased 1 GB data.")
        compose.click("Talktime & SMS")
        compose.click("Buy 100 SMS")
        compose.click("Another number")
        type("Recipient number", "78111222")
        type("Purchase PIN", "2580")
        compose.click("Confirm purchase")
        compose.waitForText("Purchased 100 SMS.")
        compose.waitForText("1024 MB") // only the bundle bought for this number shows in its balances
        assertEquals(BigDecimal("3980.50"), balance()) // 4,044.50 - 49 - 15
    }
}

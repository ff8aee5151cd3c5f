package com.garleza.superapp.ui.screens

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.garleza.stubs.StubJwt
import com.garleza.stubs.StubServersRule
import com.garleza.stubs.json
import com.garleza.superapp.MainActivity
import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.click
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

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StubServersRule()).around(compose)

    protected fun waitForText(text: String) = compose.waitForText(text)
    protected fun gone(text: String) = compose.waitOrShow("no '$text'") { !compose.shown(text) }
    protected fun click(text: String) = compose.onAllNodes(hasClickAction() and hasText(text)).onFirst().apply { runCatching { performScrollTo() } }.performClick()
    protected fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).apply { runCatching { performScrollTo() } }.performTextReplacement(text)

    /** Thandi's main wallet balance in the core API stand-in. */
    protected fun balance(): BigDecimal = runBlocking {
        val token = StubJwt.unsigned(json("preferred_username" to "thandi"))
        BigDecimal(CoreApiClient("https://api.test.platform.example/api/v1", { token }).getWallets().first().balance!!)
    }

    /** Signed in as thandi with a new service PIN, then the service's entry on the services tab. */
    protected fun openService(title: String) {
        compose.signIn("thandi", "Thandi#2024")
        compose.createPin("2580")
        waitForText("SZL 4,044.50")
        click("Services")
        waitForText(title)
        click(title)
    }
}

class BudgetsJobTest : GrowthServicesJobTest() {
    @Test
    fun budgetsListWithSummaryCreateEditDelete() {
        openService("Budget Management")
        waitForText("Bill payment")
        type("Category", "Airtime")
        type("Limit amount", "100")
        click("Weekly")
        click("Create budget")
        waitForText("Budget created.")
        waitForText("SZL 700.00") // budgeted in the summary: 600 + 100
        compose.onAllNodes(hasClickAction() and hasText("Edit"))[1].performScrollTo().performClick()
        type("Edit limit", "150")
        click("Save budget")
        waitForText("Budget updated.")
        waitForText("SZL 750.00")
        compose.onAllNodes(hasClickAction() and hasText("Remove"))[1].performScrollTo().performClick()
        waitForText("Budget removed.")
        gone("SZL 750.00")
    }
}

class LoansJobTest : GrowthServicesJobTest() {
    /** Waits with the test clock moving: the screen reloads 750 ms after a loan moves money, for the ledger to settle. */
    private fun settled(what: String, condition: () -> Boolean) = compose.waitOrShow(what) { compose.mainClock.advanceTimeBy(100); condition() }

    @Test
    fun loanAppliedRepaidWithReceiptAndOverdraftEnrolled() {
        openService("Loans")
        waitForText("Growth tier A")
        click("Apply for Quick Loan")
        type("Loan amount", "500")
        waitForText("SZL 535.00") // the pricing preview: 500 + 5% + E10 fee
        type("Loan transaction PIN", "2580")
        click("Submit loan request")
        compose.enterPin("2580")
        waitForText("Pay half")
        click("Pay half")
        type("Repayment PIN", "2580")
        settled("Repay now enabled") { compose.onAllNodes(hasText("Repay now") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        click("Repay now")
        compose.enterPin("2580")
        waitForText("Paid to: LN-")
        click("Done")
        settled("the loan reloaded") { compose.shown("SZL 267.50") } // owed after fee and interest, then principal
        compose.click("Build limit")
        waitForText("Switch on overdraft")
        click("Switch on overdraft")
        waitForText("Overdraft switched on.")
        // 4,044.50 + 500 disbursed - 267.50 repaid
        assertEquals(BigDecimal("4277.00"), balance())
    }
}

class RewardsJobTest : GrowthServicesJobTest() {
    @Test
    fun rewardRedeemedFromTheCatalogueShowsInTheHistory() {
        openService("Rewards")
        waitForText("65 points") // one point a whole E10 of the seeded payments (450 and 200)
        click("Redeem E10 wallet cashback")
        type("Reference (optional)", "Birthday")
        click("Confirm redeem")
        waitForText("Redeemed E10 wallet cashback. Remaining points 15.")
        waitForText("-50")
        assertEquals(BigDecimal("4054.50"), balance())
    }
}

class DealsJobTest : GrowthServicesJobTest() {
    @Test
    fun dealsBoughtForSelfAndForAnotherNumberLeaveProductBalances() {
        openService("Deals")
        click("Data")
        waitForText("Buy 1 GB data")
        click("Buy 1 GB data")
        click("For me")
        type("Purchase PIN", "2580")
        click("Confirm purchase")
        waitForText("Purchased 1 GB data.")
        click("Talktime & SMS")
        click("Buy 100 SMS")
        click("Another number")
        type("Recipient number", "78111222")
        type("Purchase PIN", "2580")
        click("Confirm purchase")
        waitForText("Purchased 100 SMS.")
        waitForText("1024 MB") // only the bundle bought for this number shows in its balances
        assertEquals(BigDecimal("3980.50"), balance()) // 4,044.50 - 49 - 15
    }
}

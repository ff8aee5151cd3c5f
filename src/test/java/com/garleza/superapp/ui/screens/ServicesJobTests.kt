/*
 * Runs each services-tab job end to end: it signs thandi in through MainActivity, opens Services
 * from home and then works one service against the stub servers. The base class holds the rule
 * chain and the helpers. openService must run first in each test. main() reads thandi's main
 * wallet from the server, and each test compares it with a snapshot taken after setup. Each
 * subclass holds a single test.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.garleza.stubs.CoreApiStub
import com.garleza.stubs.StubServersRule
import com.garleza.superapp.MainActivity
import com.garleza.superapp.click
import com.garleza.superapp.customerRepository
import java.math.BigDecimal
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The services tab from the start: signed in as thandi, home's Services shortcut, then the service.
 * One job a class: each signs in through MainActivity in a JVM of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class ServicesJobTest {
    /**
     * This is not a rule on its own; RuleChain puts the stub servers outside it so they run before
     * the activity starts.
     */
    protected val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StubServersRule()).around(compose)

    protected val repo = customerRepository("thandi")
    /**
     * The balance of the wallet with account 2680070001; !! fails the test if the server sends no
     * balance.
     */
    protected fun main() = runBlocking { repo.api.getWallets() }.first { it.accountNumber == "2680070001" }.balance!!.toBigDecimal()

    /**
     * Unlike exact text lookups, this matches substrings, so partial strings such as "Receipt EM"
     * work.
     */
    protected fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    protected fun waitFor(text: String) = compose.waitUntil(60_000) { shown(text) }
    /**
     * index picks among several clickable matches, such as repeated Deposit buttons.
     */
    protected fun tap(text: String, index: Int = 0) =
        compose.onAllNodes(hasClickAction() and hasText(text))[index].performScrollTo().performClick()
    /**
     * Replaces the field's whole text instead of appending to it.
     */
    protected fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextReplacement(text)

    protected fun openService(title: String) {
        compose.onNode(hasSetTextAction() and hasText("Phone number or email")).performTextReplacement("thandi")
        compose.onNode(hasSetTextAction() and hasText("Password")).performTextReplacement("Thandi#2024")
        compose.onNode(hasClickAction() and hasText("Sign in")).performClick()
        waitFor("Create your service PIN")
        // The four digits are entered twice: once to create the PIN and once to confirm it.
        repeat(2) { "2580".forEach { digit -> compose.onNode(hasClickAction() and hasText(digit.toString())).performClick() } }
        // A known home figure shows that the dashboard has loaded before Services is tapped.
        waitFor("SZL 4,044.50")
        compose.onNodeWithText("Services").performScrollTo().performClick()
        waitFor(title)
        // Market Guide is only listed in the catalogue on the services tab, so the test does not
        // tap into it here.
        if (title != "Market Guide") tap(title)
    }
}

class SavingsGoalsJobTest : ServicesJobTest() {
    @Test
    fun savingsGoalCreateDepositAutoSaveHistoryAndClose() {
        openService("Savings Goals")
        waitFor("Emergency fund")
        type("Goal name", "Holiday")
        type("Target amount", "2000")
        tap("Create goal")
        waitFor("Savings goal created.")
        // The snapshot is taken after the goal is created, so only the deposit and the auto-save
        // count against it.
        val before = main()

        // index 0 hits the first goal's Deposit, which is the seeded Emergency fund and not the
        // new Holiday goal.
        tap("Deposit")
        type("Deposit amount", "300")
        tap("Confirm deposit")
        waitFor("Savings deposit completed.")
        compose.waitUntil(60_000) { main() == before - BigDecimal("300.00") }

        tap("Auto-save")
        type("Auto-save amount", "100")
        tap("WEEKLY")
        tap("Save auto-save")
        waitFor("Auto-save turned on.")
        // Moving the stub clock 8 days past a weekly schedule lets one 100 auto-save run before
        // the history loads.
        CoreApiStub.clockShift = Duration.ofDays(8)
        tap("History")
        waitFor("AUTO_SAVE")
        assertEquals(before - BigDecimal("400.00"), main())
        val goals = runBlocking { repo.listSavingsGoals() }
        // Worked: the 400.00 drop is 300 + 100, and Emergency fund reads 1600.00, its 1200.00 seed
        // plus the same 400.
        assertEquals("1600.00", goals.first { it.name == "Emergency fund" }.currentAmount)
        assertEquals("2000.00", goals.first { it.name == "Holiday" }.targetAmount)

        tap("Close")
        waitFor("Savings goal closed.")
        waitFor("Closed")
    }
}

class GroupWalletsJobTest : ServicesJobTest() {
    @Test
    fun groupWalletCreateContributeMembersAndHistory() {
        openService("Group Wallets")
        waitFor("Family stokvel")
        type("Group name", "Burial society")
        type("Goal amount", "5000")
        tap("Create group wallet")
        waitFor("Group wallet created.")
        val before = main()

        tap("Contribute")
        type("Contribution amount", "150")
        type("Note", "April share")
        tap("Send contribution")
        waitFor("Contribution submitted. Receipt EM")
        // The balance is checked right after the receipt is shown, with no polling.
        assertEquals(before - BigDecimal("150.00"), main())

        tap("Members & history")
        waitFor("Sipho Nkambule · MEMBER")
        waitFor("April share")
        waitFor("March share")
    }
}

class ContributionsJobTest : ServicesJobTest() {
    @Test
    fun campaignContributionAndMyContributions() {
        openService("Contributions")
        waitFor("Clinic roof appeal")
        val before = main()
        tap("Contribute")
        type("Contribution amount", "75")
        tap("Send contribution")
        waitFor("Contribution submitted. Receipt EM")
        waitFor("SZL 325.00")
        assertEquals(before - BigDecimal("75.00"), main())

        tap("History")
        waitFor("My contributions to Clinic roof appeal")
        waitFor("SZL 75.00")
    }
}

class InvoicesJobTest : ServicesJobTest() {
    @Test
    fun invoicePaidWithThePin() {
        openService("Invoices")
        waitFor("INV-2026-0042")
        val before = main()
        tap("Pay invoice")
        type("Amount to pay", "180")
        type("Transaction PIN", "2580")
        tap("Confirm payment")
        waitFor("Invoice paid. Receipt EM")
        waitFor("PARTIALLY_PAID")
        waitFor("SZL 200.00")
        assertEquals(before - BigDecimal("180.00"), main())
    }
}

class StatementsJobTest : ServicesJobTest() {
    @Test
    fun statementRequestedFromServicesIsCharged() {
        openService("Statements")
        waitFor("SZL 10.00")
        val before = main()
        // Unlike tap, this does not scroll first and takes the only match.
        compose.onNode(hasClickAction() and hasText("Request statement")).performClick()
        waitFor("READY")
        // The statement fee shown before the request is what leaves the wallet.
        assertEquals(before - BigDecimal("10.00"), main())
    }
}

class MiniAppCatalogueJobTest : ServicesJobTest() {
    @Test
    fun miniAppCatalogueListsTheFetchedAppsAndOpensOneThenTheShellResumes() {
        openService("Market Guide")
        waitFor("Version 0.9.0")
        compose.click("Activity")
        tap("Salary from Lubombo Traders")
        waitFor("Receipt number")
        compose.click("Home")
        tap("Services")
        tap("Market Guide")
        // The mini app is open over the shell, and its Close control is present.
        compose.onNodeWithContentDescription("Close").assertExists()
        compose.onNodeWithContentDescription("Close").performClick()
        // The shell comes back on the services tab, the receipt open on the activity tab, the home whole.
        waitFor("Version 0.9.0")
        compose.click("Activity")
        waitFor("Receipt number")
        compose.click("Home")
        waitFor("Free sends this weekend")
        waitFor("Rent")
    }
}

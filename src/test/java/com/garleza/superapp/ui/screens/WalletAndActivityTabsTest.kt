/*
 * Robolectric Compose tests that drive the wallet and activity tabs on a tall screen and check the
 * results both on screen and in the customer repository's wallets. The base class holds the shared
 * `dashboard` and `notice` states that the tabs read and write, plus the shell's tab and
 * business-route states that the tests read to see where a tap led. The `load` lambda fills
 * `dashboard` from the repository. Each test calls it before `setContent`, so the tab first
 * composes with data. The test then drives the UI through the helpers, mostly polling with `until`
 * because results land asynchronously.
 */
package com.garleza.superapp.ui.screens

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.garleza.superapp.analytics.NoOpAnalyticsTracker
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.composeRules
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customerRepository
import com.garleza.superapp.notifications.InAppNotificationsStore
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.security.AppSecuritySettings
import java.io.File
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The wallet and activity tabs against the core API stand-in, signed in as thandi; each tab's job in a class
 * of its own (own JVM), since a second compose test in one JVM never went idle.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
@OptIn(ExperimentalTestApi::class)
abstract class WalletAndActivityTabsTest {
    /**
     * Effects launched by the composition run on this test dispatcher rather than on the default
     * one.
     */
    protected val compose = createComposeRule(StandardTestDispatcher())
    protected val app = ApplicationProvider.getApplicationContext<Application>()

    @get:Rule
    val rules: RuleChain = composeRules(compose)

    /**
     * Every balance the tests check comes from this repository's API, so all account numbers below
     * belong to this seeded customer.
     */
    protected val repo = customerRepository("thandi")
    /**
     * Starts null and is filled only by `load`. Tests that need the tab populated must call `load`
     * before `setContent`.
     */
    protected val dashboard = mutableStateOf<CustomerDashboard?>(null)
    /**
     * The tabs report each outcome here as text. Tests wait on its exact value and set it back to
     * null so that a repeated identical message can be told apart from the previous one.
     */
    protected val notice = mutableStateOf<String?>(null)
    /**
     * Ignores all three arguments and only refreshes `dashboard`. The same lambda is handed to the
     * tabs.
     */
    protected val load: suspend (TelemetrySurface?, String?, String?) -> Unit = { _, _, _ -> dashboard.value = repo.loadCore() }

    /**
     * Reads balances straight from the API, not the UI. `BigDecimal.equals` compares scale, so
     * expected values are built with two decimals; for example, `before + BigDecimal("85.50")`
     * matches a parsed "185.50" but would not match "185.5".
     */
    protected fun balances() = runBlocking { repo.api.getWallets() }.associate { it.accountNumber to BigDecimal(it.balance) }
    /**
     * Polls for up to 60 seconds. `runCatching` turns a throw, such as `single()` on an empty list
     * or a failed API read, into false so that polling continues. On timeout, the `AssertionError`
     * carries the current `notice`, which usually holds the tab's error message.
     */
    protected fun until(what: () -> Boolean) = try { compose.waitUntil(60_000) { runCatching(what).getOrDefault(false) } } catch (e: Throwable) { throw AssertionError("notice: ${notice.value}", e) }
    /**
     * True when any node's text contains `text`, so a short label also matches a longer line that
     * includes it.
     */
    protected fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    protected fun type(label: String, text: String) {
        val field = hasSetTextAction() and hasText(label, substring = true)
        // Waits until exactly one editable field matches. With none (the sheet not yet open) or
        // two (an old sheet still showing), `onNode` would throw.
        until { compose.onAllNodes(field).fetchSemanticsNodes().size == 1 }
        // `performTextInput` inserts into any existing text instead of replacing it, which is why
        // later edits of a filled field use `performTextReplacement`.
        compose.onNode(field).performTextInput(text)
    }

    /**
     * Tests read this to see which tab a link switched to, for example `ACTIVITY` after "View
     * all".
     */
    internal val selectedTab = mutableStateOf(AppTab.WALLET)
    internal val businessRoute = mutableStateOf<BusinessServiceRoute?>(null)

    /** The wallet tab with the shell's tab, route and guide states. */
    @Composable
    protected fun Wallet(business: Boolean) = WalletTab(
        repo, null, business, dashboard, notice, mutableStateOf(null), mutableStateOf(true), AppSecuritySettings(true, false),
        { _, approve -> approve() }, NoOpAnalyticsTracker, load, InAppNotificationsStore(app), mutableStateOf(emptyList()),
        AppUiPreferencesStore(app), true, ShellNavigation(
            selectedTab, mutableStateOf(PayRoute.MENU), mutableStateOf(null), businessRoute,
            mutableStateOf(null), mutableStateOf(false), GuideStepLists(emptyList(), emptyList(), emptyList(), emptyList()),
            GuideStates(mutableStateOf(null), mutableStateOf(false), mutableStateOf(null), mutableStateOf(false), mutableStateOf(null), mutableStateOf(false), mutableStateOf(null), mutableStateOf(false)),
        ),
    )

    /** The sheet's button, not the wallet-page action row of the same title (which also shows [rowHint]). */
    protected fun confirm(label: String, rowHint: String) =
        compose.onAllNodes(hasText(label) and hasClickAction()).filterToOne(!hasText(rowHint, substring = true)).performClick()

}

/**
 * Exercises the wallet tab's top-up, transfer, rename and create actions in sequence. Every
 * balance check is relative to the snapshot taken before the UI starts, and each step polls until
 * the tab's asynchronous result appears.
 */
class WalletTabTest : WalletAndActivityTabsTest() {
    @Test
    fun walletsTopUpTransferRenameCreateAndHistory() {
        runBlocking { load(null, null, null) }
        // This snapshot is taken before any UI action, so every later sum is relative to it.
        val before = balances()
        compose.setContent { Wallet(business = false) }
        until { shown("School fees") && shown("Salary from Lubombo Traders") }

        compose.onNodeWithText("Top up").performClick()
        type("Amount", "0")
        // The wallet page also has a "Top up" action row, whose text includes "Add money".
        // Excluding that row leaves only the sheet's button.
        confirm("Top up", "Add money")
        until { notice.value == "Top up failed: Enter a valid amount." }
        // An amount that rounds to 0.00 is refused the same way, not topped up as zero.
        notice.value = null
        // The field still holds "0", so text is replaced rather than appended.
        compose.onNode(hasSetTextAction() and hasText("Amount", substring = true)).performTextReplacement("0.001")
        confirm("Top up", "Add money")
        until { notice.value == "Top up failed: Enter a valid amount." }
        compose.onNode(hasSetTextAction() and hasText("Amount", substring = true)).performTextReplacement("85.50")
        confirm("Top up", "Add money")
        until { notice.value == "SZL 85.50 added to your wallet" }
        assertEquals(before.getValue("2680070001") + BigDecimal("85.50"), balances()["2680070001"])

        // The top-up sheet must close first; otherwise `type` would find two "Amount" fields and
        // keep waiting.
        until { !shown("Top up Main wallet") }
        compose.onNodeWithText("Transfer").performClick()
        type("Amount", "20")
        confirm("Transfer", "Move money")
        // The destination wallet is polled because the transfer completes asynchronously. The main
        // wallet then sits at before + 85.50 − 20.00 = before + 65.50.
        until { balances()["2680070002"] == before.getValue("2680070002") + BigDecimal("20.00") }
        assertEquals(before.getValue("2680070001") + BigDecimal("65.50"), balances()["2680070001"])

        compose.onNodeWithText("School fees").performClick()
        until { shown("Cash deposit") }
        compose.onNodeWithText("Rename wallet").performClick()
        // The surrounding spaces check that the saved name is trimmed, as the shared-preferences
        // assertion below expects.
        compose.onNode(hasSetTextAction()).performTextReplacement("  Fees pot ")
        compose.onNodeWithText("Save name").performClick()
        until { shown("Fees pot") }
        assertEquals("Fees pot", app.getSharedPreferences("emali2_wallet_nicknames", Context.MODE_PRIVATE).getString("wallet_nickname_2680070002", null))

        compose.onNodeWithText("New wallet").performClick()
        type("Wallet name", "Holiday")
        compose.onNodeWithText("Create").performClick()
        // The customer starts with the two wallets in `before`, so a count of three means the new
        // wallet exists in the API, not only on screen.
        until { balances().size == 3 && shown("Holiday") }

        // The agent float link appears only for business users; `WalletOrgLinksTest` covers that
        // case.
        assertTrue(!shown("Agent float"))
        compose.onNodeWithText("View all").performClick()
        until { selectedTab.value == AppTab.ACTIVITY }
    }
}

/**
 * With `business = true`, the wallet tab shows an "Agent float" link. Tapping it must set both the
 * shell's tab and its business route.
 */
class WalletOrgLinksTest : WalletAndActivityTabsTest() {
    @Test
    fun businessFloatLinkOpensAgentsService() {
        runBlocking { load(null, null, null) }
        compose.setContent { Wallet(business = true) }
        until { shown("Agent float") }
        compose.onNodeWithText("Agent float").performClick()
        until { selectedTab.value == AppTab.SERVICES && businessRoute.value == BusinessServiceRoute.AGENTS }
    }
}

/**
 * Exercises the activity tab's filters, receipt actions, reversal request and statement request.
 * It checks files, started intents and balances alongside the on-screen text.
 */
class ActivityTabTest : WalletAndActivityTabsTest() {
    @Test
    fun activityFiltersReceiptReversalAndStatements() {
        runBlocking { load(null, null, null) }
        // Taken from the data loaded just above; its receipt number names both the PDF file and
        // the reversal checked later.
        val bill = dashboard.value!!.transactions.first { it.description == "Electricity token" }
        val before = balances().getValue("2680070001")
        compose.setContent { ActivityTab(repo, dashboard, notice, mutableStateOf(true), NoOpAnalyticsTracker, load) }

        compose.onNodeWithText("Bills").performClick()
        // The bills filter must hide the salary credit while still showing the bill.
        until { shown("Electricity token") && !shown("Salary from Lubombo Traders") }
        compose.onNodeWithText("Electricity token").performClick()
        until { shown("Receipt number") }

        compose.onNodeWithText("Download receipt").performClick()
        until { notice.value == "Receipt downloaded" }
        // The receipt is written under the app cache's `receipts` folder, named by the receipt
        // number.
        val pdf = File(app.cacheDir, "receipts/Emali_Receipt_${bill.receiptNumber}.pdf")
        assertTrue(pdf.readText().startsWith("%PDF"))
        // `nextStartedActivity` removes this intent from Robolectric's queue, so the peek at the
        // end sees the statement download instead.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).nextStartedActivity.action)

        compose.onNodeWithText("Copy reference").performClick()
        // No wait is needed here, because the copy sets the notice during the click.
        assertEquals("Reference copied", notice.value)

        compose.onNodeWithText("Request reversal").performClick()
        type("Details", "Paid the wrong meter")
        compose.onNodeWithText("Submit request").performClick()
        // `single()` throws until exactly one request exists; inside `until`, that throw counts as
        // not yet.
        until { runBlocking { repo.listMyReversalRequests() }.single().originalReceiptNumber == bill.receiptNumber }
        until { shown("PENDING") }

        compose.onNodeWithText("Close receipt").performClick()
        compose.onNodeWithText("Statements").performClick()
        // The statement fee is shown before any request is made.
        until { shown("SZL 10.00") }
        compose.onNodeWithText("Request statement").performClick()
        until { shown("READY") }
        // Requesting the statement debits its fee from the main wallet, for example 100.00 becomes
        // 90.00.
        assertEquals(before - BigDecimal("10.00"), balances().getValue("2680070001"))
        compose.onNodeWithText("Download").performClick()
        // The chain yields `Boolean?`, so `== true` treats "no intent yet" as false.
        until { shadowOf(app).peekNextStartedActivity()?.dataString?.contains("/statements/files/") == true }
    }
}

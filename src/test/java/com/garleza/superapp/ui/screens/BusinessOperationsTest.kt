/*
 * Drives the business shell over stub servers, finding controls by visible text and waiting up to
 * 60 seconds for each step. Balances are read organization-wide through a separate client before
 * and after each UI action, so assertions compare changes, not fixed totals. The repository takes
 * its unit id from OrganizationScopeStore, so a unit picked in the UI scopes the requests that
 * follow.
 */
package com.garleza.superapp.ui.screens

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.garleza.superapp.CORE_API
import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.business.BusinessDashboardRepository
import com.garleza.superapp.businessShell
import com.garleza.superapp.composeRules
import com.garleza.superapp.coreApi
import com.garleza.superapp.preferences.OrganizationScopeStore
import com.garleza.superapp.stubToken
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Business mode's settlements and operations, AppShell composed as a business build hands it, signed in as sipho (organization admin). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class BusinessOperationsTest {
    private val compose = createComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * composeRules wraps the compose rule together with the stub servers.
     */
    @get:Rule
    val rules: RuleChain = composeRules(compose)

    private val store by lazy { OrganizationScopeStore(app) }
    private val repo by lazy {
        // The unit id is read from the store on each request, so it follows the unit selected on
        // screen.
        BusinessDashboardRepository(CoreApiClient(CORE_API, stubToken("sipho"), organizationIdProvider = { 303 }, organizationUnitIdProvider = { store.readSelectedUnitId() }), store)
    }

    private fun shell() = compose.businessShell(repo)

    /**
     * runCatching turns a throwing check, such as a request that fails or a node not yet there,
     * into false, so waiting goes on until the timeout.
     */
    private fun until(what: () -> Boolean) = compose.waitUntil(60_000) { runCatching(what).getOrDefault(false) }
    /**
     * Substring matching lets text inside a longer line count, such as an amount within a row.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    private fun click(text: String) {
        until { compose.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        // With several clickable matches, the first one found is pressed.
        compose.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()
    }
    private fun type(label: String, text: String) {
        // Finds an editable field whose text, its label included, contains the given words.
        until { compose.onAllNodes(hasSetTextAction() and hasText(label, substring = true)).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasSetTextAction() and hasText(label, substring = true)).onFirst().performTextInput(text)
    }

    /** Every unit's float, read organization-wide. */
    private fun floats() = runBlocking {
        // No unit id provider here, so the summary covers every unit whatever is selected;
        // balances are keyed by unit id as BigDecimal.
        CoreApiClient(CORE_API, stubToken("sipho"), organizationIdProvider = { 303 }).getOrgWalletSummary().unitBalances.associate { it.unitId to BigDecimal(it.balance) }
    }

    /**
     * Opens Operations, picks the unit and waits for its float balance to appear.
     */
    private fun operationsOn(unit: String) {
        shell()
        click("Operations")
        click(unit)
        until { shown("Float balance") }
    }

    @Test
    fun settlementsListTheBatchesAndShowDetails() {
        shell()
        click("Services")
        click("Settlements")
        // The list must show both the batch id and its amount before a batch is opened.
        until { shown("SET-2026-51") && shown("SZL 5,120.40") }
        click("SET-2026-51")
        // The details view shows "settlement-engine".
        until { shown("settlement-engine") }
    }

    @Test
    fun agentCashInPaysTheCustomerOutOfTheAgentFloat() {
        // Balances are taken before any UI action so the changes can be compared.
        val before = floats().getValue(3033)
        val thandi = coreApi("thandi")
        val customerBefore = BigDecimal(runBlocking { thandi.getMyPrimaryBalance() }.currentBalance)
        operationsOn("MFM Cash Point - Plaza")
        click("Cash in")
        type("Customer mobile number", "+26876123456")
        type("Amount", "150")
        click("Deposit cash")
        until { shown("Cash-in complete") }
        // The agent unit 3033 loses the 150 the customer gains.
        assertEquals(before - BigDecimal("150.00"), floats().getValue(3033))
        assertEquals(customerBefore + BigDecimal("150.00"), BigDecimal(runBlocking { thandi.getMyPrimaryBalance() }.currentBalance))
    }

    @Test
    fun floatTransferMovesFloatToAnotherUnit() {
        val before = floats()
        operationsOn("Mbabane Fresh Market - Swazi Plaza")
        click("Float transfer")
        // The destination chips follow the source chips, which name the same units.
        until { compose.onAllNodes(hasText("Mbabane Fresh Market - Manzini") and hasClickAction()).fetchSemanticsNodes().size == 2 }
        compose.onAllNodes(hasText("Mbabane Fresh Market - Manzini") and hasClickAction()).onLast().performClick()
        type("Amount", "500")
        click("Transfer float")
        // Waits on the destination's float, not on screen text, then checks the source 3031 lost
        // the same 500.
        until { floats().getValue(3032) == before.getValue(3032) + BigDecimal("500.00") }
        assertEquals(before.getValue(3031) - BigDecimal("500.00"), floats().getValue(3031))
    }

    @Test
    fun floatTopUpFundsTheUnitFromAnotherUnit() {
        val before = floats()
        operationsOn("Mbabane Fresh Market - Manzini")
        // "Top up" is pressed twice: here it opens the form, below it submits.
        click("Top up")
        click("MFM Cash Point - Plaza")
        type("Amount", "100")
        click("Top up")
        until { floats().getValue(3032) == before.getValue(3032) + BigDecimal("100.00") }
        // The 100 comes out of 3033, the unit picked as source.
        assertEquals(before.getValue(3033) - BigDecimal("100.00"), floats().getValue(3033))
    }

    @Test
    fun transactionsSearchOpensAReceiptWhoseReferenceCanBeCopied() {
        shell()
        // isSelectable picks the bottom bar tab rather than another "Transactions" text.
        compose.onNode(hasText("Transactions") and isSelectable()).performClick()
        type("Search", "monthly")
        click("Thandi Dlamini")
        until { shown("Transaction receipt") && shown("Receipt number") }
        click("Copy reference")
        val clip = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard is polled until it holds a reference beginning with "EM", as receipt
        // numbers do.
        until { clip.primaryClip?.getItemAt(0)?.text?.startsWith("EM") == true }
    }

    @Test
    fun teamAndSettingsShowTheOrganization() {
        shell()
        click("Services")
        click("Team")
        until { shown("Lwazi Mamba") && shown("MFM Cash Point - Plaza") }
        // Back leaves Team and returns to the Services list where Settings is.
        compose.onNode(hasContentDescription("Back")).performClick()
        click("Settings")
        // Settings shows the organization's registration number and the admin's name.
        until { shown("R7/2011/303") && shown("Sipho Nkambule") }
    }
}

package com.garleza.superapp.ui.screens

import android.app.Application
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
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
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * AppShell as a business build composes it, signed in as sipho, admin of Mbabane Fresh Market (core API
 * stand-in); each job a class of its own, in a JVM of its own (a second test in one JVM once never went idle).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
abstract class BusinessModeTest {
    protected val compose = createComposeRule()
    protected val app = ApplicationProvider.getApplicationContext<Application>()

    @get:Rule
    val rules: RuleChain = composeRules(compose)

    protected val store = OrganizationScopeStore(app)
    protected val api = CoreApiClient(
        CORE_API, stubToken("sipho"),
        organizationIdProvider = { store.readOrganizationId() }, organizationUnitIdProvider = { store.readSelectedUnitId() },
    )
    protected val orgWide = coreApi("sipho")
    protected val customer = coreApi("thandi")
    protected val repo = BusinessDashboardRepository(api, store)

    @Before
    fun clearScope() = store.clear()

    protected fun start() = compose.businessShell(repo)

    protected fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    protected fun until(text: String) = compose.waitUntil(60_000) { shown(text) }
    protected fun click(text: String) {
        compose.waitUntil(60_000) { compose.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasText(text) and hasClickAction())[0].performClick()
    }
    protected fun switchTo(unit: String) {
        // The organization dashboard starts on the default unit, the Plaza shop.
        click("Mbabane Fresh Market - Swazi Plaza")
        click(unit)
        until("$unit wallet")
    }
    protected fun confirmDialog(label: String) = compose.onAllNodes(isDialog()).fetchSemanticsNodes().also { if (it.isEmpty()) throw AssertionError(compose.onRoot().printToString()) }.let { _ -> compose.onNode(hasText(label) and hasClickAction() and hasAnyAncestor(isDialog())).performClick() }
    protected fun unitBalance(unitId: Int) = runBlocking { orgWide.getOrgWalletSummary() }.unitBalances.single { it.unitId == unitId }.balance
    protected fun thandiBalance() = runBlocking { customer.getWallets() }.single { it.accountNumber == "2680070001" }.balance.let(::BigDecimal)
}

class BusinessDashboardJobTest : BusinessModeTest() {
    @Test
    fun dashboardShowsTheOrganizationAndTheSwitcherScopesItToAUnit() {
        start()
        // The organization dashboard puts the default unit, the Plaza shop, in scope: its 4,800 of
        // the five units' 10,445.50 (shown while the first load, not yet scoped, was in).
        until("Mbabane Fresh Market - Swazi Plaza wallet")
        compose.waitUntil(60_000) { shown("SZL 4,800.00") && !shown("SZL 10,445.50") }
        assertEquals(3031, store.readSelectedUnitId())
        // Today: two sales and one cash-in.
        listOf("Collections (2)", "SZL 275.50", "Payouts (1)", "Merchant payment").forEach(::until)

        switchTo("MFM Cash Point - Plaza")
        until("SZL 2,200.00")
        assertEquals(3033, store.readSelectedUnitId())
        assertEquals(303, store.readOrganizationId())
    }

}

class BusinessApprovalsJobTest : BusinessModeTest() {
    @Test
    fun approvalsPayOutAnApprovedBatchAndDropARejectedOne() {
        val before = thandiBalance()
        start()
        click("Services")
        click("Approvals")
        click("December casual wages")
        until("Thandi Dlamini")
        click("Approve")
        confirmDialog("Approve")
        until("Batch approved successfully")
        assertEquals("4200.00", unitBalance(3031))
        assertEquals(before + BigDecimal("350.00"), thandiBalance())

        click("Supplier refunds")
        // Its items load under the buttons' first place: tapped before, the press would land on a row.
        until("Thandi Dlamini")
        click("Reject")
        confirmDialog("Reject")
        until("Batch rejected")
        assertEquals("REJECTED", runBlocking { api.getOrgPayoutBatchDetails("PB-3002") }?.status)
        assertEquals("1895.50", unitBalance(3032))
    }

}

class BusinessCashOutJobTest : BusinessModeTest() {
    @Test
    fun cashOutRequestsAreConfirmedAsPaidOrRejected() {
        val before = thandiBalance()
        start()
        switchTo("MFM Cash Point - Plaza")
        click("Services")
        click("Cash-out Requests")
        // The request of the inactive unit has expired; the two of the Plaza cash point wait.
        until("+26876123456 cash-out at MFM Cash Point - Plaza")
        assert(shown("+26878111222 cash-out"))
        click("Confirm cash paid")
        until("Cash-out confirmed and posted.")
        assertEquals(before - BigDecimal("205.00"), thandiBalance())
        assertEquals("2400.00", unitBalance(3033))

        compose.waitUntil(60_000) { !shown("+26876123456 cash-out") }
        click("Reject")
        until("Cash-out request rejected.")
        compose.waitUntil(60_000) { shown("No cash-out requests are waiting.") }
        assertEquals("2400.00", unitBalance(3033))
    }
}

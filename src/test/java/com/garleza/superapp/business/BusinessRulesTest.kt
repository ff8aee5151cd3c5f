/*
 * Exercises the business-side rules under Robolectric with the stub servers running: how
 * organization units are mapped, ordered and split by type, which roles may open approvals, how
 * dashboard KPIs are counted, and where transaction details and pending cash-out requests come
 * from. All tests share one OrganizationScopeStore and one BusinessDashboardRepository that calls
 * the core API as "sipho". Tests that need another user, such as the refused organization calls,
 * build their own repository on the same store.
 */
package com.garleza.superapp.business

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.garleza.superapp.analytics.NoOpAnalyticsTracker
import com.garleza.superapp.api.BalanceView
import com.garleza.superapp.api.OrgUnitWalletBalanceView
import com.garleza.superapp.api.OrgWalletSummaryView
import com.garleza.superapp.api.OrganizationUnitView
import com.garleza.superapp.api.WalletView
import com.garleza.superapp.coreApi
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.preferences.OrganizationScopeStore
import com.garleza.superapp.ui.screens.AppShellBusinessServiceClick
import com.garleza.superapp.ui.screens.BusinessServiceRoute
import com.garleza.stubs.StubServersRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BusinessRulesTest {
    @get:Rule
    val stubs = StubServersRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Cleared on creation so a unit selection saved earlier cannot change sort order or filters;
     * the first test then writes its own selection.
     */
    private val store = OrganizationScopeStore(app).apply { clear() }
    private val repo = BusinessDashboardRepository(coreApi("sipho"), store)

    /**
     * Both ids come from the one number, so unit(5, ...) gets 5 and "5", and every unit built here
     * is in SZL.
     */
    private fun unit(id: Int, name: String, type: String, status: String? = null, balance: String? = null) =
        BusinessServiceUnit(id, id.toString(), name, type, status = status, balance = balance, currency = "SZL")

    @Test
    fun unitsSortDefaultFirstThenByNameAndSplitByExactType() {
        // With unit 3 selected, the expected order puts Yard right after the default unit and
        // ahead of Alpha, which name order alone would not do.
        store.writeSelectedUnitId(3)
        // The inputs cover a padded lower-case type, an inactive unit, a null type, a unit with no
        // id and a default flag, and the summary lists unit 1's balance twice.
        val units = repo.mapBusinessServiceUnits(
            listOf(
                OrganizationUnitView(id = 1, name = "zeta till", unitType = " merchant "),
                OrganizationUnitView(id = 2, name = "Alpha", unitType = "AGENT", active = false),
                OrganizationUnitView(id = 3, name = "Yard", unitType = null),
                OrganizationUnitView(id = null, name = "No id"),
                OrganizationUnitView(id = 4, name = "beta", unitType = "BILLER", defaultUnit = true),
            ),
            OrgWalletSummaryView(currency = "SZL", unitBalances = listOf(OrgUnitWalletBalanceView(unitId = 1, balance = "10.00"), OrgUnitWalletBalanceView(unitId = 1, balance = "12.00"))),
        )
        // Five views go in and four units come out, because the unit with no id is dropped.
        assertEquals(listOf("beta", "Yard", "Alpha", "zeta till"), units.map { it.name })
        // Types are trimmed and upper-cased, so " merchant " becomes MERCHANT, and a null type
        // becomes UNIT.
        assertEquals(listOf("BILLER", "UNIT", "AGENT", "MERCHANT"), units.map { it.unitType })
        // A view with active = false gets the status INACTIVE, even though it passed no status.
        assertEquals("INACTIVE", units.single { it.unitId == 2 }.status)
        // Of the two balances given for unit 1, the later one, 12.00, is kept.
        assertEquals("12.00", units.single { it.unitId == 1 }.balance)

        // The extra unit has the type "agent" in lower case, which the mapping step would have
        // upper-cased.
        val context = OrgUnitContext(allUnits = units + unit(5, "Lower", "agent"))
        // Unit 5 is not listed as an agent because the split compares the type exactly, so only
        // unit 2 ("AGENT") qualifies.
        assertEquals(listOf(2), context.agents.map { it.unitId })
        // Five units with one INACTIVE give 4; a null status counts as active.
        assertEquals(4, context.activeUnitCount)
        // A null selection lets every request through, while selection 7 refuses a request whose
        // unit id is "x".
        assertTrue(SelectedUnitFilter(null)(BusinessCashOutRequest("r", "t", "P", organizationUnitId = "x")))
        assertFalse(SelectedUnitFilter(7)(BusinessCashOutRequest("r", "t", "P", organizationUnitId = "x")))
    }

    @Test
    fun onlyControllerRolesOfTheBusinessAppOpenApprovals() {
        // The role is trimmed, case-folded and stripped of its ROLE_ prefix before matching, but
        // only when the first flag is true.
        assertTrue(BusinessApprovalRoleAccess.canOpenSecureInboxForApp(true, setOf(" role_org_admin ")))
        // The same admin role is refused when the flag is false.
        assertFalse(BusinessApprovalRoleAccess.canOpenSecureInboxForApp(false, setOf("ORG_ADMIN")))
        // A doubled prefix still fails to match, and a merchant admin is not a controller role.
        assertFalse(BusinessApprovalRoleAccess.canOpenSecureInbox(setOf("ROLE_ROLE_ORG_USER", "ROLE_MERCHANT_ADMIN")))
        // A known unit role, even a lower one, wins over the sign-in roles.
        assertEquals(OrgRole.VIEWER, OrgRole.resolveHighestWithFallback(listOf(unit(1, "a", "AGENT").copy(role = "viewer")), setOf("ORG_ADMIN")))
        // With no units to go by, a sign-in role of merchant admin resolves to UNIT_OPERATOR.
        assertEquals(OrgRole.UNIT_OPERATOR, OrgRole.resolveHighestWithFallback(emptyList(), setOf("role_merchant_admin")))
        assertFalse(OrgPermission.canApprovePayouts(OrgRole.UNIT_ADMIN))

        // The handler gets a false access flag together with the notice and route states it may
        // change.
        val notice = mutableStateOf<String?>(null)
        val route = mutableStateOf<BusinessServiceRoute?>(BusinessServiceRoute.AGENTS)
        val denied = AppShellBusinessServiceClick(NoOpAnalyticsTracker, false, notice, route)
        // A denied route leaves the current route on AGENTS and writes a notice instead.
        denied(BusinessServiceRoute.APPROVALS)
        assertEquals(BusinessServiceRoute.AGENTS, route.value)
        assertTrue(notice.value!!.contains("cannot access"))
        // Only approvals are gated, so other routes still go through with the flag false.
        denied(BusinessServiceRoute.CASH_OUT_REQUESTS)
        assertEquals(BusinessServiceRoute.CASH_OUT_REQUESTS, route.value)
    }

    @Test
    fun kpisCountActiveUnitsAndPendingBatchesAndLeaveAnUnknownFloatEmpty() {
        // Unit b is inactive and has the unreadable balance "x"; unit c is SUSPENDED.
        val snapshot = BusinessServicesSnapshot(
            agents = listOf(unit(1, "a", "AGENT", balance = "10.50"), unit(2, "b", "AGENT", status = "inactive", balance = "x")),
            merchants = listOf(unit(3, "c", "MERCHANT", status = "SUSPENDED", balance = "2")),
            approvals = listOf(
                BusinessApprovalBatch("1", "t", "pending"), BusinessApprovalBatch("2", "t", "PENDING_APPROVAL"), BusinessApprovalBatch("3", "t", "APPROVED"),
            ),
        )
        val kpis = BusinessDashboardKpis.from(snapshot)
        // Agent b's lower-case "inactive" is not counted, SUSPENDED still counts as active, and
        // both "pending" and "PENDING_APPROVAL" count as pending.
        assertEquals(listOf(1, 1, 0, 2), listOf(kpis.activeAgentCount, kpis.activeMerchantCount, kpis.activeBillerCount, kpis.pendingApprovalCount))
        // 10.50 from a plus 2 from c gives 12.50, so b adds nothing and the total keeps two
        // decimals.
        assertEquals("12.50", kpis.totalFloat)
        assertEquals("SZL", kpis.currency)
        // A single biller with no balance and a blank currency.
        val empty = BusinessDashboardKpis.from(BusinessServicesSnapshot(billers = listOf(unit(4, "d", "BILLER").copy(currency = " "))))
        // No usable balance gives null rather than a zero total, and a blank currency also becomes
        // null.
        assertNull(empty.totalFloat)
        assertNull(empty.currency)
        // Each organization call of the dashboard's second load falls back on its own: refused units don't fail the load.
        val outsider = BusinessDashboardRepository(coreApi("thandi"), store)
        // An empty customer dashboard is enough input; the user "thandi" gets refused organization
        // calls, yet the load returns with only the KPI summary missing.
        assertNull(runBlocking { outsider.loadSupplementary(CustomerDashboard(WalletView(), BalanceView(), emptyList()), "en") }.kpiSummary)
    }

    @Test
    fun aReceiptOutsideTheOrganizationComesFromTheCustomerLedger() = runBlocking {
        // Takes the first receipt from sipho's own wallet history, which is not an organization
        // record.
        val receipt = coreApi("sipho").getWalletTransactions(null, 5).first().receiptNumber!!
        assertEquals(receipt, repo.getTransactionDetails(receipt).receiptNumber)
        // Pending requests of units the user may act on only, in the selected unit when one is given.
        assertEquals(listOf("CO-5001", "CO-5002"), repo.listPendingCashOutRequests().map { it.id })
        // Unit 3031 is given as the selected unit and yields no pending requests.
        assertTrue(repo.listPendingCashOutRequests(3031).isEmpty())
    }
}

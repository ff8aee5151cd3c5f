/*
 * Runs business rules against stub servers, each repository a BusinessDashboardRepository over a
 * CoreApiClient fixed to organization 303 with a token provider that can be swapped. Submit
 * handlers are built with Compose state and an Unconfined scope and invoked directly, so their
 * coroutines run inline and the notice and prompt state can be checked right after the call.
 * Step-up prompts go to a lambda that only records the text, never approving, so nothing is
 * posted.
 */
package com.garleza.superapp.ui.screens

import android.app.Application
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.garleza.superapp.CORE_API
import com.garleza.superapp.R
import com.garleza.superapp.analytics.NoOpAnalyticsTracker
import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.business.BusinessDashboardRepository
import com.garleza.superapp.business.BusinessServiceUnit
import com.garleza.superapp.business.OrgUnitContext
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.preferences.OrganizationScopeStore
import com.garleza.superapp.security.AppSecuritySettings
import com.garleza.stubs.StubServersRule
import com.garleza.superapp.stubToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules business operations rest on: which unit may post cash-in, what the step-up prompt names, receipts and category search. */
@RunWith(RobolectricTestRunner::class)
class BusinessOperationsRulesTest {
    /**
     * StubServersRule brings up the servers CORE_API points at for each test.
     */
    @get:Rule
    val stubs = StubServersRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val store by lazy { OrganizationScopeStore(app) }
    /**
     * Defaults to sipho's token; passing a provider that throws proves a path sends no request.
     */
    private fun repo(token: suspend () -> String = stubToken("sipho")) =
        BusinessDashboardRepository(CoreApiClient(CORE_API, token, organizationIdProvider = { 303 }), store)

    /**
     * The type strings "AGENT" and "MERCHANT" are what cash-in eligibility is checked against; the
     * merchant also carries a till number used below.
     */
    private val agent = BusinessServiceUnit(3033, "3033", "MFM Cash Point - Plaza", "AGENT", unitCode = "MFM-AG1")
    private val merchant = BusinessServiceUnit(3031, "3031", "Mbabane Fresh Market - Swazi Plaza", "MERCHANT", tillNumber = "5100231")

    @Test
    fun cashInIsRefusedBeforeAnyCallUnlessTheUnitIsAnAgent() {
        // Any request would hit this token provider and fail with another message, so matching the
        // refusal text shows the check ran before any call.
        val offline = repo { error("no call may be made") }
        val refusal = assertThrows(IllegalArgumentException::class.java) {
            runBlocking { offline.executeAgentCashIn(merchant, "+26876123456", "50", null, null) }
        }
        assertEquals("Cash-in can only be posted from an agent unit.", refusal.message)
    }

    @Test
    fun cashInAsksForAnAgentUnitFirstThenThePinThenConfirmsAmountCustomerAndUnit() {
        val notice = mutableStateOf<String?>(null)
        val prompts = mutableListOf<String>()
        val unitScope = mutableStateOf(OrgUnitContext())
        fun handler(pin: Boolean) = CashInSubmitHandler(
            repo(), app, AppSecuritySettings(pin, false), { prompt, _ -> prompts += prompt }, unitScope, notice,
            mutableStateOf<CustomerDashboard?>(null), CoroutineScope(Dispatchers.Unconfined), mutableStateOf(false),
            mutableStateOf(PayRoute.CASH_IN), NoOpAnalyticsTracker, { _, _, _ -> },
        )
        // No unit in scope gives the missing-agent-unit notice, before the PIN is considered.
        handler(pin = false)(" 76123456 ", "150", "", "")
        assertEquals(app.getString(R.string.cash_in_missing_agent_unit), notice.value)
        // An agent unit selected but no PIN set gives the PIN notice instead.
        unitScope.value = OrgUnitContext(listOf(agent), agent)
        handler(pin = false)(" 76123456 ", "150", "", "")
        // With a PIN, exactly one prompt follows, of three lines: title, amount with number, and
        // the agent unit's name.
        assertEquals(app.getString(R.string.stepup_requires_pin_notice), notice.value)
        handler(pin = true)(" 76123456 ", "150", "", "")
        // Worked example: " 76123456 " and "150" become "SZL 150" and the trimmed "76123456".
        assertEquals(listOf("Confirm Cash in", app.getString(R.string.stepup_prompt_details, "SZL 150", "76123456"), agent.name), prompts.single().lines())
    }

    @Test
    fun floatTransferPromptNamesAnUnknownSourceAndATillDestination() {
        val prompts = mutableListOf<String>()
        // Source 9999 is not among the units in scope, which hold only the merchant 3031, and
        // "5100232" is a till other than the merchant's own.
        FloatTransferSubmit(
            AppSecuritySettings(true, false), app, { prompt, _ -> prompts += prompt }, mutableStateOf(null),
            mutableStateOf(OrgUnitContext(listOf(merchant))), mutableStateOf(null), CoroutineScope(Dispatchers.Unconfined), mutableStateOf(false),
            repo(), true, mutableStateOf(null), mutableStateOf(false), mutableStateOf(null), mutableStateOf(PayRoute.FLOAT_TRANSFER),
            NoOpAnalyticsTracker, { _, _, _ -> },
        )(9999L, null, "5100232", null, "75", null, null, "KEY-1")
        val lines = prompts.single().lines()
        // The second line names the amount and the destination till.
        assertEquals(app.getString(R.string.stepup_prompt_details, "SZL 75", "5100232"), lines[1])
        // With the source unit unknown, the third line is the generic source text rather than a
        // unit name.
        assertEquals(app.getString(R.string.float_transfer_source_unit), lines[2])
    }

    @Test
    fun aReceiptTheOrganizationLacksComesFromTheCustomerLookup() = runBlocking {
        val repository = repo()
        // Takes a receipt from the customer's own history; the organization lookup knows nothing
        // of it, yet the repository still returns its details.
        val receipt = repository.api.getMyTransactions().first().receiptNumber!!
        assertNull(repository.api.getOrgTransactionDetails(receipt))
        assertEquals(receipt, repository.getTransactionDetails(receipt).receiptNumber)
    }

    @Test
    fun categoriesFilterOnTheClientWhileOtherTypesGoToTheServer() = runBlocking {
        val repository = repo()
        // Posts a float transfer first so the FLOAT search has at least one result.
        repository.executeFloatTransfer(3031, 3032, null, null, "10.00", null, null, "KEY-FLOAT-1")
        // FLOAT yields only FLOAT_TRANSFER rows, COLLECTION yields none of them, and AGENT_DEPOSIT
        // yields only that type.
        val float = repository.searchOrgTransactionsFiltered(type = "FLOAT")
        assertTrue(float.isNotEmpty() && float.all { it.transactionType == "FLOAT_TRANSFER" })
        val collections = repository.searchOrgTransactionsFiltered(type = "COLLECTION")
        assertTrue(collections.isNotEmpty() && collections.none { it.transactionType == "FLOAT_TRANSFER" })
        val payouts = repository.searchOrgTransactionsFiltered(type = "AGENT_DEPOSIT")
        assertTrue(payouts.isNotEmpty() && payouts.all { it.transactionType == "AGENT_DEPOSIT" })
    }
}

/*
 * Tests the logic behind the QR payment and agent withdrawal screens without composing them. It
 * covers agent ranking comparators, the nearby-agent refresh with and without a location, mapping
 * agent errors to messages, the quote request's checks and one-reference-per-draft rule, and local
 * checks in the QR pay and request forms. Shared `notice` and `busy` states collect results, and
 * `quote` wires one withdrawal quote call for the repository from `customerRepository("thandi")`.
 * The last quote is executed twice to show that the reference makes a replay move no money.
 */
package com.garleza.superapp.ui.screens

import android.location.Location
import android.location.LocationManager
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.garleza.stubs.StubServersRule
import com.garleza.superapp.CORE_API
import com.garleza.superapp.analytics.NoOpAnalyticsTracker
import com.garleza.superapp.analytics.TelemetrySurface
import com.garleza.superapp.api.AgentDirectoryEntryView
import com.garleza.superapp.api.QrPaymentRequestView
import com.garleza.superapp.api.QrResolveView
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.customerRepository
import com.garleza.superapp.idempotency.P2pOperationIdentityStore
import com.garleza.superapp.idempotency.SharedPreferencesP2pOperationIdentityPersistence
import com.garleza.superapp.notifications.InAppNotificationsStore
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.preferences.RecentAgentPreferenceItem
import com.garleza.superapp.security.AppSecuritySettings
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The rules under the QR and agent-withdrawal jobs: form checks, agent ranking, quote references. */
@RunWith(RobolectricTestRunner::class)
class QrAndAgentRulesTest {
    /**
     * This rule is declared directly, not through `composeRules`, since no UI is composed here.
     */
    @get:Rule val stubs = StubServersRule()

    private val context = RuntimeEnvironment.getApplication()
    private val repo = customerRepository("thandi")
    private val notice = mutableStateOf<String?>(null)
    private val busy = mutableStateOf(false)
    /**
     * Builds a directory entry with only code and name set.
     */
    private fun agent(code: String, name: String) = AgentDirectoryEntryView(agentCode = code, fullName = name)

    @Test
    fun directoryRanksTheSelectedAgentThenTheQueryMatchThenRecentUse() {
        val zulu = agent("AG1", "Zulu Shop")
        val mbabane = agent("AG2", "Mbabane Cash")
        val corner = agent("AG3", "Cash Corner")
        // The recent map ranks AG2 first, the query is "cash" and the selection is "ag1". The
        // lower-case selection still matches AG1, so selection matching ignores case.
        val comparator = AgentWithdrawalPageComparator(mapOf("AG2" to 0), mutableStateOf("cash"), mutableStateOf("ag1"))
        // The selected agent leads. Cash Corner comes before Mbabane Cash, even though both names
        // contain the query and only Mbabane Cash is in the recent map.
        assertEquals(listOf(zulu, corner, mbabane), listOf(mbabane, corner, zulu).sortedWith(comparator))
        // With no query and no selection, the recent agent leads.
        val plain = AgentWithdrawalPageComparator(mapOf("AG3" to 0, "AG2" to 1), mutableStateOf(""), mutableStateOf(""))
        // With no selection or query, the order follows the recent ranks, AG3 then AG2, and the
        // unranked agent comes last.
        assertEquals(listOf(corner, mbabane, zulu), listOf(zulu, mbabane, corner).sortedWith(plain))
    }

    @Test
    fun nearbyAgentsNeedALocationAndListRecentAgentsFirst() = runBlocking {
        // With coarse location granted, the missing fix is what blocks the first refresh.
        shadowOf(context).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION)
        val loading = mutableStateOf(false)
        val error = mutableStateOf<String?>(null)
        val nearby = mutableStateOf<List<AgentDirectoryEntryView>>(emptyList())
        val recent = listOf(RecentAgentPreferenceItem("ag3", "Cash Corner"))
        // The fake loader puts the latitude in the name so the test can see which position was
        // used.
        val load: suspend (Double, Double) -> List<AgentDirectoryEntryView> = { lat, _ ->
            listOf(agent("AG1", "At $lat"), agent("AG3", "Cash Corner"))
        }
        context.refreshNearbyAgents(recent, loading, error, load, nearby)
        assertEquals("Your location is not available yet.", error.value)

        // A nonzero time is set together with the coordinates.
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = -26.3; longitude = 31.1; time = 1 }
        shadowOf(context.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here)
        context.refreshNearbyAgents(recent, loading, error, load, nearby)
        assertNull(error.value)
        // The recent agent comes first, matched case-insensitively from "ag3", even though the
        // loader returned it second.
        assertEquals(listOf("AG3", "AG1"), nearby.value.map { it.agentCode })
        assertEquals("At -26.3", nearby.value[1].fullName)
        // `loading` is reset once the refresh finishes.
        assertFalse(loading.value)
    }

    @Test
    fun agentErrorsReadAsTheCustomerShouldSeeThem() {
        val fallback = "Try later"
        assertEquals(
            "The wallet does not have enough money for this withdrawal and its fee.",
            sanitizeAgentWithdrawError(context, "Insufficient available balance.", fallback),
        )
        assertEquals("This agent is not available. Choose another agent.", sanitizeAgentWithdrawError(context, "This agent is not available.", fallback))
        // Raw exception text is never shown; the fallback replaces it.
        assertEquals(fallback, sanitizeAgentWithdrawError(context, "java.net.SocketTimeoutException: timeout", fallback))
        // A balance message counts as a wallet failure even without a mapped message.
        assertTrue(isBalanceOrWalletFailure("Insufficient available balance.", null))
        assertFalse(isBalanceOrWalletFailure("This agent is not available.", "This agent is not available. Choose another agent."))
    }

    /** Asks for a quote of [amount] at AG1001 as thandi, whose dashboard is loaded. */
    private fun CoroutineScope.quote(
        pending: MutableState<PendingAgentWithdrawConfirmation?>,
        agentId: String = "AG1001",
        amount: String = "100",
        msisdn: String? = "+26876123456",
    ) {
        // The dashboard is loaded fresh on each call, so each quote sees the current balance.
        val dashboard = mutableStateOf<CustomerDashboard?>(runBlocking { repo.loadCore() })
        // The identity store is kept in shared preferences, so references survive between calls in
        // one test. That is what allows the same draft to reuse its reference.
        requestAgentWithdrawQuote(
            context, this, { msisdn }, notice, { _, _, _ -> }, CORE_API, "thandi", dashboard,
            P2pOperationIdentityStore(SharedPreferencesP2pOperationIdentityPersistence(context, "agent_cash_out"), "AGENT"), busy, repo,
            false, AppUiPreferencesStore(context), "thandi", mutableStateOf(emptyList()), pending, agentId, amount, "", null,
            TelemetrySurface.PAY,
        )
    }

    @Test
    fun quoteRequestChecksTheDraftKeepsOneReferencePerDraftAndTheWithdrawalRunsOnce() {
        val pending = mutableStateOf<PendingAgentWithdrawConfirmation?>(null)
        // A blank agent code is rejected before any call.
        runBlocking { quote(pending, agentId = " ") }
        assertEquals("Choose an agent or enter the agent code.", notice.value)
        // Three decimals fail the amount check.
        runBlocking { quote(pending, amount = "12.345") }
        assertEquals("Enter a valid amount.", notice.value)
        // A mobile number that is not a number stops the request.
        runBlocking { quote(pending, msisdn = "thandi") }
        assertEquals("Your mobile number is needed for an agent withdrawal.", notice.value)
        // None of the rejected drafts produced a quote.
        assertNull(pending.value)

        runBlocking { quote(pending) }
        val first = pending.value!!
        // A 100 withdrawal quotes a total debit of 106.00.
        assertEquals("106.00", first.totalDebit)
        runBlocking { quote(pending) }
        // Quoting the same draft again keeps its reference but yields a new quote id.
        assertEquals(first.prepared.transactionReference, pending.value!!.prepared.transactionReference)
        assertNotEquals(first.prepared.quote.quoteId, pending.value!!.prepared.quote.quoteId)
        runBlocking { quote(pending, amount = "150") }
        // Changing the amount makes a new draft with a new reference.
        assertNotEquals(first.prepared.transactionReference, pending.value!!.prepared.transactionReference)

        // The reference is the idempotency key: a replay answers the first result and moves nothing.
        val prepared = pending.value!!.prepared
        val before = BigDecimal(runBlocking { repo.loadCore() }.balance.currentBalance)
        val once = runBlocking { repo.executeAgentWithdrawal(prepared, "2580") }
        val again = runBlocking { repo.executeAgentWithdrawal(prepared, "2580") }
        assertEquals(once.receiptNumber, again.receiptNumber)
        assertEquals(true, again.duplicate)
        // The 150 withdrawal moved 156.50 once, although it was executed twice.
        assertEquals(before - BigDecimal("156.50"), BigDecimal(runBlocking { repo.loadCore() }.balance.currentBalance))
    }

    @Test
    fun qrPayAndRequestFormsAreCheckedBeforeAnyCall() {
        // Unconfined, so any launched work runs at once on this thread.
        val scope = CoroutineScope(kotlinx.coroutines.Dispatchers.Unconfined)
        val payload = mutableStateOf("EMALI2QR:REQ:ABC")
        val resolved = mutableStateOf<QrResolveView?>(null)
        val amount = mutableStateOf("")
        val pin = mutableStateOf("2580")
        var approvals = 0
        // Step-up approval only counts calls and never runs the payment, so `approvals` marks how
        // far the checks got.
        fun pay() = submitQrPayment(
            context, AppSecuritySettings(true, false), { _, _ -> approvals++ }, payload, resolved, notice, amount, pin,
            mutableStateOf(null), scope, busy, repo, { it.wallet.id.orEmpty() }, mutableStateOf(""), mutableStateOf(""),
            { _, _, _ -> }, InAppNotificationsStore(context), mutableStateOf(emptyList()), mutableStateOf(false),
            mutableStateOf(emptyList()), mutableStateOf(PayRoute.SCAN_QR), mutableStateOf(AppTab.PAY), NoOpAnalyticsTracker,
            TelemetrySurface.PAY,
        )
        pay()
        assertEquals("Scan or paste a QR code first.", notice.value)
        resolved.value = QrResolveView(type = "P2P")
        // A plain transfer QR with an empty amount fails the amount check.
        pay()
        assertEquals("Enter a valid amount.", notice.value)
        // A request's own amount is paid whatever is typed; the PIN must still be four digits.
        resolved.value = QrResolveView(type = "PAYMENT_REQUEST", paymentRequest = QrPaymentRequestView(amount = "40.00"))
        pin.value = "25"
        pay()
        // A two-digit PIN is refused, even for a request with its own amount.
        assertEquals("Enter your 4-digit transaction PIN.", notice.value)
        pin.value = "2580"
        pay()
        // With every check passed, step-up approval is requested exactly once.
        assertEquals(1, approvals)

        val expiry = mutableStateOf("0")
        val requestAmount = mutableStateOf("")
        fun request() = createQrPaymentRequest(
            context, false, scope, requestAmount, notice, expiry, mutableStateOf(null), mutableStateOf(""), busy, repo,
            mutableStateOf(null), mutableStateOf(""), mutableStateOf(null), payload, mutableStateOf(false), mutableStateOf(emptyList()),
        )
        request()
        // "0" is outside the allowed 1 to 1440 minutes.
        assertEquals("Enter an expiry between 1 and 1440 minutes.", notice.value)
        expiry.value = "30"
        // A valid expiry moves the failure on to the amount.
        requestAmount.value = "ten"
        request()
        assertEquals("Enter a valid amount.", notice.value)
        // No rejected form left the shared busy flag set.
        assertFalse(busy.value)
    }
}

/*
 * Drives the QR and agent-withdrawal payments end to end through MainActivity against the stub
 * servers, signed in as thandi. It checks the results both on screen and by reading balances and
 * QR requests back through customer repositories. The abstract base holds the rules and the
 * helpers. openPay signs in, creates the service PIN and opens a pay-tab entry.
 * approveWithServicePin must follow any tap that raises the PIN step-up dialog. Each subclass
 * holds one test, so each job starts from a fresh sign-in.
 */
package com.garleza.superapp.ui.screens

import android.Manifest
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.garleza.stubs.ShadowGmsBarcodeScanning
import com.garleza.stubs.StubServersRule
import com.garleza.superapp.MainActivity
import com.garleza.superapp.appRule
import com.garleza.superapp.click
import com.garleza.superapp.createPin
import com.garleza.superapp.customerRepository
import com.garleza.superapp.shown
import com.garleza.superapp.signIn
import com.garleza.superapp.customer.CustomerDashboardRepository
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** QR pay and request, and the agent withdrawal, run from MainActivity signed in as thandi; one job a class (own JVM). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
@OptIn(ExperimentalTestApi::class)
abstract class QrAndAgentWithdrawalJobsTest {
    /**
     * Order 0 makes the stub servers the outer rule, so they are up before the activity launches
     * and still up while it closes.
     */
    @get:Rule(order = 0)
    val stubs = StubServersRule()

    @get:Rule(order = 1)
    val compose = appRule()

    /**
     * Repositories that read the same stub back end the app talks to, so a test can check
     * server-side effects apart from the UI.
     */
    protected val thandi = customerRepository("thandi")
    protected val sipho = customerRepository("sipho")
    /**
     * Reads the current balance string from the server into a BigDecimal; BigDecimal equality
     * counts scale, so the waits below need "120.00"-style values, since 100.0 does not equal
     * 100.00.
     */
    protected fun balance(repo: CustomerDashboardRepository) = BigDecimal(runBlocking { repo.loadCore() }.balance.currentBalance)

    /**
     * Polls for up to 60 s; runCatching turns an exception inside the check, such as a failing
     * node lookup, into a plain "not yet" instead of ending the wait.
     */
    protected fun until(what: () -> Boolean) = try {
        compose.waitUntil(60_000) { runCatching(what).getOrDefault(false) }
    } catch (timeout: Throwable) {
        // On timeout it gathers every Text value on screen, so the failure shows what was
        // displayed instead of a bare timeout.
        val texts = compose.onAllNodes(isRoot().not()).fetchSemanticsNodes().flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }
        throw AssertionError("Screen: " + texts.joinToString(" | "), timeout)
    }
    /**
     * Finds the editable field by its label and appends the text; it does not clear what is
     * already there.
     */
    protected fun type(label: String, text: String) =
        compose.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextInput(text)
    protected fun tap(label: String) = compose.onNode(hasText(label) and hasClickAction()).performScrollTo().performClick()

    /** Signs in with the password, creates the service PIN and opens [menuEntry] on the pay tab. */
    protected fun openPay(menuEntry: String) {
        compose.signIn("thandi", "Thandi#2024")
        until { compose.shown("Create your service PIN") }
        compose.createPin("2580")
        // The Pay tab is the node that is both labelled "Pay" and selectable, which keeps it apart
        // from other "Pay" texts.
        val shell = hasText("Pay") and isSelectable()
        until { compose.onAllNodes(shell).fetchSemanticsNodes().isNotEmpty() }
        // The tour may cover the shell; it is dismissed only when it is present.
        if (compose.shown("Skip tour")) compose.onNodeWithText("Skip tour").performClick()
        compose.onNode(shell).performClick()
        compose.onNodeWithText(menuEntry).performClick()
    }

    /** Step-up: the service PIN pad that guards the payment. */
    protected fun approveWithServicePin() {
        // Digits are matched only inside the dialog, so number buttons or amounts elsewhere on
        // screen cannot take the taps.
        until { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isNotEmpty() }
        "2580".forEach { compose.onNode(hasText(it.toString()) and hasAnyAncestor(isDialog())).performClick() }
    }

}

class QrJobTest : QrAndAgentWithdrawalJobsTest() {
    @Test
    fun scanPaysSiphosRequestThenThandiRequestsAPaymentAndSeesItInHistory() {
        // Sipho's request exists on the server before the app starts, and its payload is queued
        // for the shadow scanner to return on the next scan.
        val request = runBlocking { sipho.createQrPaymentRequest(amount = "120.00", note = "Lunch") }
        val before = balance(thandi) to balance(sipho)
        ShadowGmsBarcodeScanning.nextScan = request.payload
        openPay("Scan QR")

        tap("Scan a QR code")
        until { compose.shown("Amount asked: SZL 120.00") }
        type("Transaction PIN", "2580")
        tap("Pay now")
        approveWithServicePin()
        // The test waits on the payee's balance and then checks the payer once: thandi down 120.00
        // and sipho up 120.00 from the same snapshot.
        until { balance(sipho) == before.second + BigDecimal("120.00") }
        assertEquals(before.first - BigDecimal("120.00"), balance(thandi))
        // single() also checks that sipho has exactly one QR request.
        assertEquals("PAID", runBlocking { sipho.listMyQrRequests() }.single().status)

        // Back home, its QR shortcut (scrolled out of sight) opens the journey again: a request of thandi's own.
        until { compose.shown("QR payment complete") }
        compose.click("QR pay")
        type("Amount", "75")
        type("Note", "Taxi")
        tap("Create payment request")
        // The typed "75" comes back formatted as 75.00 with the request still pending.
        until { compose.shown("Request code") && compose.shown("SZL 75.00 · PENDING") }
        val mine = runBlocking { thandi.listMyQrRequests() }.single()
        assertEquals("75.00" to "Taxi", mine.amount to mine.note)
        // Resolving the payload as sipho shows thandi's wallet as payee, the same account number
        // ServicesJobTest reads as thandi's main wallet.
        assertEquals("2680070001", runBlocking { sipho.resolveQrPayload(mine.payload!!) }.paymentRequest?.payeeRef)
    }

}

class AgentWithdrawalJobTest : QrAndAgentWithdrawalJobsTest() {
    @Test
    fun nearbyAgentQuoteAndStepUpWithdrawCashFromTheWallet() {
        val app = compose.activity.application
        // Permission and a last known GPS fix are both set before the screen opens, so "Use my
        // location" has a fix to read without prompting.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val here = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = -26.3167
            longitude = 31.1333
            time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here)
        val before = balance(thandi)
        openPay("Withdraw")

        tap("Use my location")
        // Only the Mbabane agent is within 10 km; the directory lists all three.
        until { compose.onAllNodesWithText("Swazi Plaza Cash Point").fetchSemanticsNodes().isNotEmpty() && compose.shown("Manzini Bus Rank Agent · AG1002") }
        // onNodeWithText matches the whole text, so this rules out only an entry named exactly so,
        // while the directory row with its agent code stays.
        compose.onNodeWithText("Manzini Bus Rank Agent").assertDoesNotExist()
        compose.onNodeWithText("Swazi Plaza Cash Point").performClick()
        type("Amount", "200")
        tap("Review withdrawal")
        until { compose.shown("Withdrawal quote") }
        // Fee: E5.00 flat plus 1%.
        compose.onNodeWithText("SZL 207.00").assertExists()
        type("Transaction PIN", "2580")
        tap("Confirm withdrawal")
        approveWithServicePin()
        until { balance(thandi) == before - BigDecimal("207.00") }
        // The first transaction is taken as the newest; the stored amount is the 200.00 handed
        // over, while the fee shows only in the 207.00 drop in balance.
        val withdrawal = runBlocking { thandi.loadCore() }.transactions.first()
        assertEquals("AGENT_WITHDRAWAL" to "200.00", withdrawal.type to withdrawal.amount)
    }
}

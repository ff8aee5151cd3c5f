/*
 * Drives the pay tab through Compose UI tests: send to many, send money to an unknown number, a
 * data bundle for a picked contact, and mobile-to-bank transfers. Each test opens one route with
 * `show`, which stores the live `PayTabState` in `pay` and shares the `notice` state with the tab.
 * The test then fills fields with `type`, submits with `press` and blocks in `until` on `notice`
 * or `pay`. Money movement is checked by reloading balances from fresh customer repositories
 * before and after the flow.
 */
package com.garleza.superapp.ui.screens

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract.AUTHORITY
import android.provider.ContactsContract.CommonDataKinds.Phone
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.garleza.superapp.composeRules
import com.garleza.superapp.customerRepository
import com.garleza.superapp.payTab
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Send money's preview, send to many, airtime and data, and mobile-to-bank on the pay tab, as thandi against the core API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class PayFlowsTest {
    /**
     * An activity-backed rule is used because the contact test reads `compose.activity` to catch
     * the started picker intent and feed its result back.
     */
    private val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules: RuleChain = composeRules(compose)

    /**
     * The payer's repository, which `show` hands to the tab.
     */
    private val thandi = customerRepository("thandi")
    /**
     * Each call builds a new repository for `user` and loads its core data synchronously, so the
     * figure is read after the flow, not cached. The balance is parsed as `BigDecimal`, whose
     * `equals` also compares scale, so the expected values below are written with two decimals.
     */
    private fun balance(user: String) = BigDecimal(runBlocking { customerRepository(user).loadCore() }.balance.currentBalance)

    /**
     * Assigned by the `payTab` callback when `show` runs; reading it before any `show` call
     * throws.
     */
    private lateinit var pay: PayTabState
    /**
     * The tab writes its user-facing messages here; `until` adds the last one to timeout failures.
     */
    private val notice = mutableStateOf<String?>(null)

    /** The pay tab on [route], step-up approved at once. */
    private fun show(route: PayRoute) = compose.payTab(route, thandi, notice) { pay = it }

    /**
     * Matches editable nodes whose text or label contains `label`. `index` picks among repeated
     * rows, such as the two Recipient/Amount pairs in send to many. Each node is scrolled into
     * view before input.
     */
    private fun type(label: String, text: String, index: Int = 0) =
        compose.onAllNodes(hasSetTextAction() and hasText(label))[index].performScrollTo().performTextInput(text)

    /**
     * Requiring a click action skips plain text with the same words. `onNode` fails if more than
     * one button matches.
     */
    private fun press(action: String) = compose.onNode(hasText(action) and hasClickAction()).performScrollTo().performClick()

    /**
     * Waits up to 60 seconds. Any failure, timeout included, is rethrown as an `AssertionError`
     * that carries the tab's current notice, so a failed payment shows its message instead of a
     * bare timeout.
     */
    private fun until(what: () -> Boolean) = try {
        compose.waitUntil(60_000, what)
    } catch (e: Throwable) {
        throw AssertionError("notice: ${notice.value}", e)
    }

    @Test
    fun sendToManyPaysEachEntryOnceAndNamesTheFailedOne() {
        // The payer's and the first recipient's balances, taken before anything is sent.
        val before = balance("thandi") to balance("sipho")
        show(PayRoute.SEND_TO_MANY)
        // Row 0 goes to a number that succeeds elsewhere in this class; row 1 goes to the number
        // that fails at the preview in `sendMoneyToAnUnknownNumberEndsAtThePreview`.
        type("Recipient", "78111222", 0)
        type("Amount", "50", 0)
        type("Recipient", "76999999", 1)
        type("Amount", "20", 1)
        type("Transaction PIN", "2580")
        press("Send to all")
        // Waiting for `paymentSubmitting` to clear as well keeps the second press from landing
        // while the first batch is still running.
        until { notice.value?.startsWith("1 transfers went through and 1 failed") == true && !pay.paymentSubmitting.value }
        // The same draft again: the entry that went through answers from its key, the other fails again.
        notice.value = null
        press("Send to all")
        until { notice.value?.startsWith("1 transfers went through and 1 failed") == true && !pay.paymentSubmitting.value }
        // After two submissions the payer is down 51.75 and the recipient is up 50.00, the amount
        // of one transfer. So the 1.75 over the amount sent and the transfer itself were charged
        // once.
        assertEquals(before.first - BigDecimal("51.75"), balance("thandi"))
        assertEquals(before.second + BigDecimal("50.00"), balance("sipho"))
    }

    @Test
    fun sendMoneyToAnUnknownNumberEndsAtThePreview() {
        show(PayRoute.SEND_MONEY)
        type("Recipient mobile number", "76999999")
        type("Amount", "10")
        press("Continue")
        until { notice.value?.startsWith("Send money failed") == true }
        // No confirmation is pending, so a failed preview leaves nothing that could be sent.
        assertEquals(null, pay.pendingSendMoneyConfirmation.value)
    }

    /** The phone's contacts: one phone row, Sipho's. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
            MatrixCursor(projection).apply {
                val row = mapOf(Phone.NUMBER to "+268 7811-1222", Phone.DISPLAY_NAME to "Sipho N")
                addRow(projection!!.map { row[it] })
            }
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun dataBundleForAPickedContact() {
        // Registering under the contacts authority sends the app's contact lookups to `Contacts`.
        Robolectric.setupContentProvider(Contacts::class.java, AUTHORITY)
        val before = balance("thandi")
        show(PayRoute.BUY_AIRTIME)
        compose.onNodeWithText("Data").performClick()
        compose.onNodeWithText("Eswatini Mobile").performClick()
        compose.onNodeWithText("Another number").performClick()
        compose.onNodeWithContentDescription("Pick a contact").performClick()
        // The contact button must have started an activity for result; its intent is taken from
        // the activity's shadow so the result can be delivered back to it.
        val picker = shadowOf(compose.activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, picker.action)
        // Row id 1 is appended to the phone uri, but `Contacts.query` answers the same row for any
        // id.
        shadowOf(compose.activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "1")))
        compose.onNodeWithText("Buying for Sipho N").assertExists()
        compose.onNodeWithText("2 GB monthly").performScrollTo().performClick()
        type("Transaction PIN", "2580")
        press("Buy data")
        until { pay.transactionSuccessPage.value != null }
        val page = pay.transactionSuccessPage.value!!
        // The recipient name is the operator, and the detail is the contact's number with spaces
        // and the dash removed: "+268 7811-1222" becomes "+26878111222".
        assertEquals("Eswatini Mobile" to "+26878111222", page.recipientName to page.recipientDetail)
        // The bundle's 89.00 is debited in full.
        assertEquals(before - BigDecimal("89.00"), balance("thandi"))
    }

    @Test
    fun mobileToBankChecksTheAccountThenTransfers() {
        val before = balance("thandi")
        show(PayRoute.MOBILE_TO_BANK)
        // The bank list loads after the route opens, so the test waits for it before clicking.
        until { compose.onAllNodes(hasText("First National Bank Eswatini")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Standard Bank Eswatini").performClick()
        // With this bank chosen no account-number field is shown; it appears only after the next
        // selection.
        compose.onNodeWithText("Bank account number").assertDoesNotExist()
        compose.onNodeWithText("First National Bank Eswatini").performClick()
        val account = hasSetTextAction() and hasText("Bank account number")
        compose.onNode(account).performTextInput("7212345678")
        // Ten digits give a length error.
        compose.onNodeWithText("The account number has the wrong length.").assertExists()
        compose.onNode(account).performTextReplacement("72123456789")
        // Eleven digits with this leading pair give the wrong-bank error.
        compose.onNodeWithText("This account number does not belong to this bank.").assertExists()
        // The dashed form carries eleven digits and is accepted, since the transfer below
        // completes.
        compose.onNode(account).performTextReplacement("62-1234-56789")
        type("Beneficiary name", "Sipho Nkambule")
        type("Amount", "250")
        type("Transaction PIN", "2580")
        press("Send to bank")
        until { pay.transactionSuccessPage.value != null }
        val page = pay.transactionSuccessPage.value!!
        // 250 plus the NPS fee of 7.50, shown on the success page.
        assertEquals(listOf("Sipho Nkambule", "7.50", "257.50"), listOf(page.recipientName, page.fee, page.totalDebit))
        // The balance drops by the success page's total debit.
        assertEquals(before - BigDecimal("257.50"), balance("thandi"))
    }
}

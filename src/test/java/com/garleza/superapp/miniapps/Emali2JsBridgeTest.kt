/*
 * Drives Emali2JsBridge as a mini app's page would, through the object registered as
 * "Emali2Native" on a Robolectric WebView, with stub servers behind the core and mini-app APIs.
 * Calls such as requestPayment and scanQr return a request id at once and answer later by
 * evaluating window.emali2.__resolve or __reject with a JSON.parse argument. settled waits for
 * that script and splits it into the call name and its parsed JSON. pay goes through the
 * AlertDialog confirmation, saving the dialog's text before clicking one of its buttons.
 */
package com.garleza.superapp.miniapps

import android.content.DialogInterface
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.garleza.shared.miniapps.MiniAppManifest
import com.garleza.stubs.MiniAppsStub
import com.garleza.stubs.ShadowGmsBarcodeScanning
import com.garleza.stubs.StubServersRule
import com.garleza.superapp.Emali2JsBridge
import com.garleza.superapp.coreApi
import com.garleza.superapp.customerRepository
import com.garleza.superapp.stubToken
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** window.emali2 as a mini app's page calls it: the bridge behind Emali2Native, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class Emali2JsBridgeTest {
    /**
     * Starts the stub servers around each test, before the lazy bridge first calls them.
     */
    @get:Rule val stubs = StubServersRule()

    /**
     * A real, started activity lets the bridge show dialogs and toasts.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val webView = WebView(activity).also { activity.setContentView(it) }
    /**
     * Built on first use, and read back from the WebView's registered interface, so tests call the
     * object the page would see.
     */
    private val page: Emali2JsBridge by lazy {
        webView.configureForMiniApp(
            MiniAppManifest("fnb-ewallet", "FNB eWallet", "1.1.0", entryUrl = "https://miniapps.host.example/fnb-ewallet/index.html"),
            Emali2JsBridge(
                activity, webView, MainScope(), MiniAppsApiClient("https://apps.test.platform.example", stubToken("thandi")),
                customerRepository("thandi"),
            ),
        )
        shadowOf(webView).getJavascriptInterface("Emali2Native") as Emali2JsBridge
    }

    /** Waits for the bridge to settle [requestId]; the __resolve or __reject call and its JSON argument. */
    private fun settled(requestId: String): Pair<String, JsonObject?> {
        // A 30-second cap turns a missing answer into a failure instead of a hung test.
        val deadline = System.currentTimeMillis() + 30_000
        while (shadowOf(webView).lastEvaluatedJavascript?.contains(requestId) != true) {
            check(System.currentTimeMillis() < deadline) { "the bridge never answered $requestId" }
            // Idling the main looper runs work queued on the main thread so the answer can land;
            // the sleep gives other threads time.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        val js = shadowOf(webView).lastEvaluatedJavascript
        // Takes the text between "JSON.parse('" and the last "')" and undoes the escaping of
        // quotes and backslashes, so JSON.parse('{"m":"it\'s"}') yields {"m":"it's"}.
        val arg = js.substringAfter("JSON.parse('").substringBeforeLast("')").replace("\\'", "'").replace("\\\\", "\\")
        // The call name is the text after the last "window.emali2." up to "(", for example
        // __resolve; an argument that is not a JSON object gives null.
        return js.substringAfterLast("window.emali2.").substringBefore("(") to Json.parseToJsonElement(arg) as? JsonObject
    }

    /** What the last confirmation dialog told the customer. */
    private var confirmed = ""

    private fun pay(metadata: String, currency: String = "SZL", button: Int = DialogInterface.BUTTON_POSITIVE): Pair<String, JsonObject?> {
        // Always 25, with the metadata dropped into the payload as raw JSON.
        val id = page.requestPayment(
            """{"miniAppId":"fnb-ewallet","amount":25,"currency":"$currency","payeeLabel":"Sipho","partnerReference":"ORDER-1","metadata":$metadata}""",
        )
        // The confirmation dialog must already be showing when requestPayment returns.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        confirmed = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        // BUTTON_POSITIVE confirms and BUTTON_NEGATIVE cancels.
        dialog.getButton(button).performClick()
        return settled(id)
    }

    @Test
    fun environmentLogAndAConfirmedPaymentMoveTheMoneyAndResolveWithItsReceipt() = runBlocking {
        // getEnvironment answers synchronously with a JSON string.
        val environment = Json.parseToJsonElement(page.getEnvironment()).jsonObject
        assertEquals("https://apps.test.wallet.example", environment["miniAppsBaseUrl"]!!.jsonPrimitive.content)
        page.log("hello from the page")
        // The toast appears only after the main looper has run.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("hello from the page", ShadowToast.getTextOfLatestToast())

        val siphoBefore = coreApi("sipho").getMyPrimaryBalance().currentBalance!!
        // Upper-case keys "Recipient" and "PIN" still work, while the refusal cases use lower
        // case.
        val (call, result) = pay("""{"Recipient":"78111222","PIN":"2580"}""")
        // The customer confirms the number the money goes to, not only the page's payee label.
        assertTrue(confirmed, confirmed.contains("Recipient: 78111222"))
        assertEquals("__resolve", call)
        assertEquals("completed", result!!["status"]!!.jsonPrimitive.content)
        // The intent the bridge reports is the single one the stub recorded.
        assertEquals(result["intentId"], MiniAppsStub.intents.single()["intentId"])
        val receipt = coreApi("thandi").getTransactionDetails(result["receiptNumber"]!!.jsonPrimitive.content)!!
        // The local number 78111222 reaches the ledger as +26878111222.
        assertEquals("+26878111222", receipt.recipientMsisdn)
        // The recipient's balance rises by exactly the 25 paid.
        assertEquals(siphoBefore.toBigDecimal() + "25".toBigDecimal(), coreApi("sipho").getMyPrimaryBalance().currentBalance!!.toBigDecimal())
    }

    @Test
    fun refusedPaymentsRejectWithTheirCodeAndMoveNothing() {
        assertEquals("USER_CANCELLED", pay("{}", button = DialogInterface.BUTTON_NEGATIVE).second!!["code"]!!.jsonPrimitive.content)
        // With no PIN in the metadata, the payment fails with a message naming the PIN.
        val noPin = pay("""{"recipient":"78111222"}""").second!!
        assertEquals("PAYMENT_FAILED", noPin["code"]!!.jsonPrimitive.content)
        assertTrue(noPin["message"]!!.jsonPrimitive.content.contains("PIN"))
        // The same payment in USD fails as well.
        assertEquals("PAYMENT_FAILED", pay("""{"recipient":"78111222","pin":"2580"}""", currency = "USD").second!!["code"]!!.jsonPrimitive.content)
        // Across the three refused attempts, exactly one payment intent ends up recorded.
        assertEquals(1, MiniAppsStub.intents.size)

        // A non-numeric amount still raises the dialog, and it is rejected as INVALID_PAYLOAD only
        // after confirmation.
        val invalid = page.requestPayment("""{"amount":"lots"}""")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("INVALID_PAYLOAD", settled(invalid).second!!["code"]!!.jsonPrimitive.content)
    }

    @Test
    fun qrScanResolvesWithTheScannedPayloadOrRejectsWhenClosed() {
        // The next scan returns this text.
        ShadowGmsBarcodeScanning.nextScan = "EMALIQR:P2P:7001"
        val scanned = page.scanQr("{}")
        assertEquals("__resolve", settled(scanned).first)
        // The result is a JSON string, not an object, so settled gives null for it and the raw
        // script is checked instead.
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("JSON.parse('\"EMALIQR:P2P:7001\"')"))

        // A null scan stands for a closed scanner, which rejects with USER_CANCELLED.
        ShadowGmsBarcodeScanning.nextScan = null
        assertEquals("USER_CANCELLED", settled(page.scanQr("{}")).second!!["code"]!!.jsonPrimitive.content)
    }
}

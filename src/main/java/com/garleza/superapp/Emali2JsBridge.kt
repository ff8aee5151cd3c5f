/*
 * Exposes native functions to a mini-app page in a WebView: API endpoints, short toasts, payment
 * confirmation and QR scanning. Payment and scan calls return a fresh request id at once. They
 * settle later by injecting window.emali2.__resolve or __reject with that id, so the page must
 * track its pending ids. A confirmed payment creates an intent through the mini-apps client, then
 * picks a wallet rail from metadata keys and runs it through the dashboard repository.
 */
package com.garleza.superapp

import android.app.Activity
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.garleza.shared.miniapps.ApiEnvironment
import com.garleza.shared.miniapps.PaymentIntentRequest
import com.garleza.shared.miniapps.PaymentResult
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.idempotency.miniAppP2pIdempotencyKey
import com.garleza.superapp.miniapps.MiniAppsApiClient
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import java.util.Locale
import java.util.UUID

/**
 * Trims, lower-cases and turns dashes into underscores in each key so lookups ignore casing and
 * separator style; e.g. " Phone-Number" becomes "phone_number". If two keys normalize alike, the
 * later entry wins.
 */
private fun Map<String, String>.normalizeKeys(): Map<String, String> =
    entries.associate { (key, value) ->
        key.trim().lowercase(Locale.ROOT).replace("-", "_") to value
    }

/**
 * Returns the trimmed value of the first listed key whose value is non-blank, or null; key order
 * sets the priority among aliases.
 */
private fun Map<String, String>.firstValue(vararg keys: String): String? =
    keys.firstNotNullOfOrNull { key ->
        this[key]?.trim()?.takeIf { it.isNotBlank() }
    }

class Emali2JsBridge(
    private val activity: Activity,
    private val webView: WebView,
    private val bridgeScope: CoroutineScope,
    private val miniAppsApiClient: MiniAppsApiClient,
    private val dashboardRepository: CustomerDashboardRepository
) {
    /**
     * Extra fields in mini-app payloads are ignored instead of failing the decode.
     */
    private val json = Json {
        ignoreUnknownKeys = true
    }

    /**
     * Endpoints are fixed in code; the page receives them as JSON encoded from ApiEnvironment.
     */
    @JavascriptInterface
    fun getEnvironment(): String {
        val environment = ApiEnvironment(
            "https://api.test.wallet.example/api/v1",
            "https://auth.test.wallet.example",
            "https://apps.test.wallet.example"
        )
        return json.encodeToString(ApiEnvironment.serializer(), environment)
    }

    /**
     * Posted to the UI thread because JavascriptInterface methods run on a background thread; the
     * text is cut to 120 characters.
     */
    @JavascriptInterface
    fun log(message: String) {
        activity.runOnUiThread {
            Toast.makeText(activity, message.take(120), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * An undecodable payload still opens the dialog, which then shows an error text and rejects
     * with INVALID_PAYLOAD on Confirm.
     */
    @JavascriptInterface
    fun requestPayment(payloadJson: String): String {
        val requestId = UUID.randomUUID().toString()
        val request = runCatching {
            json.decodeFromString(PaymentIntentRequest.serializer(), payloadJson)
        }.getOrNull()

        // The dialog is not cancelable, so only its two buttons can close it, and each of them
        // settles the request.
        activity.runOnUiThread {
            AlertDialog.Builder(activity)
                .setTitle("Confirm Payment")
                .setMessage(
                    if (request != null) {
                        // Shows the recipient when a recipient alias is set, otherwise the QR
                        // payload if present.
                        buildString {
                            append("MiniApp: ").append(request.miniAppId)
                            append("\nPayee: ").append(request.payeeLabel)
                            val metadata = request.metadata.normalizeKeys()
                            val recipient = metadata.firstValue("recipient", "msisdn", "phone_number", "phonenumber")
                            if (recipient != null) {
                                append("\nRecipient: ").append(recipient)
                            } else {
                                metadata.firstValue("qr_payload", "qrpayload", "payload")?.let {
                                    append("\nQR payload: ").append(it)
                                }
                            }
                            append("\nAmount: ").append(request.amount).append(' ').append(request.currency)
                            append("\nRef: ").append(request.partnerReference)
                        }
                    } else {
                        "Invalid payment payload"
                    }
                )
                .setPositiveButton("Confirm") { _, _ ->
                    if (request == null) {
                        reject(requestId, "INVALID_PAYLOAD", "The mini-app sent an invalid payment request.")
                    } else {
                        // Any exception from the payment, including the refusals for bill or
                        // merchant payloads and a missing PIN, becomes a PAYMENT_FAILED reject
                        // carrying its message.
                        bridgeScope.launch {
                            runCatching { executeMiniAppPayment(request) }
                                .onSuccess { result -> resolve(requestId, json.encodeToString(PaymentResult.serializer(), result)) }
                                .onFailure { error ->
                                    reject(requestId, "PAYMENT_FAILED", error.message ?: "Unable to process the mini-app payment.")
                                }
                        }
                    }
                }
                .setNegativeButton("Cancel") { _, _ ->
                    reject(requestId, "USER_CANCELLED", "The user cancelled the payment.")
                }
                .setCancelable(false)
                .show()
        }
        return requestId
    }

    /**
     * Without a FragmentActivity host, it rejects with UNSUPPORTED_ACTIVITY and returns the id
     * without scanning. The payload argument is ignored.
     */
    @JavascriptInterface
    fun scanQr(@Suppress("UNUSED_PARAMETER") _payloadJson: String): String {
        val requestId = UUID.randomUUID().toString()
        val fragmentActivity = activity as? FragmentActivity ?: run {
            reject(requestId, "UNSUPPORTED_ACTIVITY", "QR scanning requires a fragment activity host.")
            return requestId
        }
        activity.runOnUiThread {
            // Keep the app lock from triggering while the scanner UI covers this activity.
            AppLockBypass.suppressNextBackgroundLock(90_000L)
            AppLockBypass.suppressNextForegroundSessionRestore(90_000L)
            val options = GmsBarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                .build()
            val scanner = GmsBarcodeScanning.getClient(fragmentActivity, options)
            scanner.startScan()
                .addOnSuccessListener { barcode ->
                    val raw = barcode.rawValue
                    // A null or blank raw value counts as a failed scan, not a cancel.
                    if (raw.isNullOrBlank()) {
                        reject(requestId, "SCAN_FAILED", "No QR data was returned.")
                    } else {
                        // JsonPrimitive quotes and escapes the raw text, so the page's JSON.parse
                        // yields a plain string; e.g. abc is sent as "abc".
                        resolve(requestId, JsonPrimitive(raw).toString())
                    }
                }
                .addOnCanceledListener {
                    reject(requestId, "USER_CANCELLED", "The user cancelled the QR scan.")
                }
                .addOnFailureListener { error ->
                    reject(requestId, "SCAN_FAILED", error.message ?: "The QR scan failed.")
                }
        }
        return requestId
    }

    /**
     * Always creates the intent first. If no rail matches, the result keeps the intent's status,
     * with pending used when that status is blank, and has no receipt number.
     */
    private suspend fun executeMiniAppPayment(request: PaymentIntentRequest): PaymentResult {
        val intent = miniAppsApiClient.createPaymentIntent(request)
        return executeMappedWalletRail(request, intent.intentId)
            ?: PaymentResult(
                intent.intentId,
                normalizePaymentStatus(intent.status, defaultStatus = "pending"),
                null,
                "Payment intent created. Native wallet execution is not configured for this mini-app payload yet."
            )
    }

    /**
     * Checks the metadata in a fixed order (bill, merchant, recipient, QR payload), and the first
     * match wins; null means nothing matched. Bill and merchant matches throw instead of paying,
     * so a payload that has a till number plus a recipient is refused rather than sent as money.
     */
    private suspend fun executeMappedWalletRail(request: PaymentIntentRequest, intentId: String): PaymentResult? {
        val metadata = request.metadata.normalizeKeys()
        val amount = request.amount.toString()
        val walletId = metadata.firstValue("wallet_id", "walletid", "source_wallet_id", "sourcewalletid")
        val reference = request.partnerReference.takeIf { it.isNotBlank() }
        val description = request.payeeLabel.takeIf { it.isNotBlank() }

        val billerCode = metadata.firstValue("biller_code", "billercode")
        val accountNumber = metadata.firstValue("account_number", "accountnumber")
        // Both fields must be present; either one alone is not treated as a bill and falls through
        // to the later checks.
        if (!billerCode.isNullOrBlank() && !accountNumber.isNullOrBlank()) {
            throw IllegalStateException(
                "Bill payments from mini-apps require native approved-fee quote review before authorization. Open the native Pay Bill flow; no wallet payment was submitted."
            )
        }

        metadata.firstValue(
            "merchant_identifier",
            "merchantidentifier",
            "merchant_shortcode",
            "merchantshortcode",
            "shortcode",
            "till_number",
            "tillnumber",
            "unit_code",
            "unitcode",
        )?.takeIf { it.isNotBlank() }?.let {
            throw IllegalStateException(
                "Merchant payments from mini-apps require native approved-fee quote review before authorization. Open the native Pay Merchant flow; no wallet payment was submitted."
            )
        }

        // A missing PIN throws before sendMoney runs, so no transfer is attempted.
        metadata.firstValue("recipient", "msisdn", "phone_number", "phonenumber")
            ?.takeIf { it.isNotBlank() }
            ?.let { recipient ->
                val pin = metadata.firstValue("pin", "transaction_pin", "transactionpin")
                    ?: throw IllegalStateException("A transaction PIN is required to send money; no wallet payment was submitted.")
                // The key is derived from the intent id created just before, tying the transfer to
                // that intent.
                val idempotencyKey = miniAppP2pIdempotencyKey(intentId)
                val transaction = dashboardRepository.sendMoney(
                    recipient,
                    amount,
                    reference,
                    description,
                    pin,
                    idempotencyKey,
                    walletId,
                )
                return PaymentResult(
                    intentId,
                    normalizePaymentStatus(transaction.status),
                    resolveTransactionReceiptNumber(transaction.id, transaction.reference),
                    transaction.description ?: "Payment completed"
                )
            }

        metadata.firstValue("qr_payload", "qrpayload", "payload")
            ?.takeIf { it.isNotBlank() }
            ?.let { payload ->
                val result = dashboardRepository.payQrPayload(
                    payload,
                    amount,
                    walletId,
                    reference,
                    description,
                )
                // The result's type serves as the status, so QR_PAYMENT reads as completed.
                return PaymentResult(
                    intentId,
                    normalizePaymentStatus(result.type),
                    result.receiptNumber,
                    "Payment completed"
                )
            }

        return null
    }

    /**
     * A null or blank id returns fallbackReference directly, which may be null. Otherwise, a
     * failed lookup or a missing receipt falls back to the reference and then to the raw id; e.g.
     * id "tx1" with neither yields "tx1".
     */
    private suspend fun resolveTransactionReceiptNumber(transactionId: String?, fallbackReference: String?): String? {
        val id = transactionId?.trim()?.takeIf { it.isNotBlank() } ?: return fallbackReference
        return runCatching { dashboardRepository.getTransactionDetails(id)?.receiptNumber }
            .getOrNull()
            ?: fallbackReference
            ?: transactionId
    }

    /**
     * Input is trimmed and upper-cased before matching, so " Paid" gives completed. Blank input
     * gives defaultStatus, and unknown text passes through lower-cased, e.g. "Reversed" becomes
     * "reversed".
     */
    private fun normalizePaymentStatus(raw: String?, defaultStatus: String = "completed"): String =
        when (raw?.trim()?.uppercase(Locale.ROOT)) {
            "PENDING", "INITIATED", "PROCESSING" -> "pending"
            "COMPLETED", "PAID", "SUCCESS", "APPROVED", "QR_PAYMENT" -> "completed"
            "FAILED", "DECLINED", "ERROR" -> "failed"
            null, "" -> defaultStatus
            else -> raw.orEmpty().lowercase(Locale.ROOT)
        }

    /**
     * The guarded chain does nothing if the page lacks the handler. The payload is embedded as a
     * single-quoted string for JSON.parse, and evaluation is posted to the WebView's thread
     * because callers run on other threads.
     */
    private fun resolve(requestId: String, jsonPayload: String) {
        val js = "window.emali2 && window.emali2.__resolve && window.emali2.__resolve(" +
            "'${escapeForSingleQuotedJsString(requestId)}', JSON.parse('${escapeForSingleQuotedJsString(jsonPayload)}')" +
            ");"
        webView.post { webView.evaluateJavascript(js, null) }
    }

    private fun reject(requestId: String, code: String, message: String? = null) {
        // The error is encoded to JSON and delivered like resolve, so the page receives an object
        // with code and message.
        val errJson = json.encodeToString(BridgeError.serializer(), BridgeError(code, message))
        val js = "window.emali2 && window.emali2.__reject && window.emali2.__reject(" +
            "'${escapeForSingleQuotedJsString(requestId)}', JSON.parse('${escapeForSingleQuotedJsString(errJson)}')" +
            ");"
        webView.post { webView.evaluateJavascript(js, null) }
    }

    /**
     * Backslashes are doubled first so the ones added later for quotes and newlines are not
     * doubled again; e.g. it's becomes it\'s, and a JSON escape \" becomes \\" so JSON.parse still
     * sees \".
     */
    private fun escapeForSingleQuotedJsString(value: String): String =
        value
            .replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
}

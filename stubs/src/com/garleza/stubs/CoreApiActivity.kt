/*
 * Stand-in for the core API's receipts, reversals and statements (part of CoreApiStub): receipt
 * PDFs made from the ledger's postings, reversal requests kept per customer, and charged statement
 * requests whose fee is debited from the wallet and whose file is a PDF of the period's postings.
 */
package com.garleza.stubs

import java.math.BigDecimal
import java.nio.charset.StandardCharsets
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.UUID
import java.util.WeakHashMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** A PDF answer; CoreApiStub sends it as the body instead of JSON. */
internal class StubPdf(val fileName: String, val bytes: ByteArray) : RuntimeException(fileName) {
    fun send(call: StubCall) {
        call.exchange.responseHeaders.set("Content-Type", "application/pdf")
        call.exchange.responseHeaders.set("Content-Disposition", "attachment; filename=\"$fileName\"")
        call.exchange.sendResponseHeaders(200, bytes.size.toLong())
        call.exchange.responseBody.use { it.write(bytes) }
    }
}

internal object CoreApiActivity {
    private class Statement(val owner: Customer, val wallet: Wallet, val view: JsonObject, val from: LocalDate, val to: LocalDate, val token: String)
    private class Ledger {
        val reversals = mutableListOf<Pair<Customer, JsonObject>>()
        val statements = mutableListOf<Statement>()
    }

    /** Kept beside each ledger state, so a reset starts with none. */
    private val ledgers = WeakHashMap<CoreApiState, Ledger>()
    private fun ledger(s: CoreApiState) = ledgers.getOrPut(s) { Ledger() }

    /** A statement file, reached by the token of its download link (a browser sends no bearer). */
    fun file(call: StubCall, s: CoreApiState): StubPdf? {
        val token = call.path.substringAfter("/api/v1/statements/files/", "").takeIf { it.isNotEmpty() } ?: return null
        val statement = ledger(s).statements.firstOrNull { it.token == token } ?: fail(404, "not_found", "No such statement file.")
        val rows = s.postings.filter {
            it.wallet == statement.wallet && LocalDate.ofInstant(it.at, ZoneOffset.UTC) in statement.from..statement.to
        }.sortedBy { it.at }
        val lines = listOf("Statement ${statement.wallet.accountNumber}", "${statement.from} to ${statement.to}") +
            rows.map { "${it.at.toString().take(10)} ${it.receipt} ${it.type} ${if (it.incoming) "+" else "-"}${money(it.amount)} = ${money(it.balanceAfter)}" }
        return StubPdf("Statement_${statement.view.str("feeReceiptNumber")}.pdf", pdf(lines))
    }

    /** Answers the activity endpoints, or null when [path] is none of them. */
    fun route(s: CoreApiState, c: Customer, method: String, path: String, segments: List<String>, q: Map<String, String>, body: JsonObject): JsonElement? {
        val get = method == "GET"
        return when {
            get && segments.size == 3 && segments[0] == "transactions" && segments[2] == "receipt" -> throw receipt(s, c, segments[1])
            method == "POST" && path == "/reversals" -> requestReversal(s, c, body)
            get && path == "/reversals/mine" -> page(ledger(s).reversals.filter { it.first == c }.map { it.second }.reversed(), q)
            get && path == "/statements/request/quote" -> statementQuote(s, s.wallet(c, q["walletId"]))
            method == "POST" && path == "/statements/request" -> requestStatement(s, c, s.wallet(c, q["walletId"]), body)
            get && path == "/statements/requests" -> page(
                ledger(s).statements.filter { it.owner == c && (q["walletId"] == null || it.wallet == s.wallet(c, q["walletId"])) }.map { it.view }.reversed(), q,
            )
            get && segments.size == 4 && segments[0] == "statements" && segments[3] == "download" -> {
                val statement = ledger(s).statements.firstOrNull { it.owner == c && it.view.str("feeReceiptNumber") == segments[2] }
                    ?: fail(404, "not_found", "No statement request ${segments[2]}.")
                json(
                    "feeReceiptNumber" to segments[2], "fileName" to "Statement_${segments[2]}.pdf",
                    "downloadUrl" to "https://api.test.platform.example/api/v1/statements/files/${statement.token}",
                    "expiresAt" to s.now().plusSeconds(3600).toString(),
                )
            }
            else -> null
        }
    }

    private fun receipt(s: CoreApiState, c: Customer, ref: String): StubPdf {
        val posting = s.postings.filter { (it.receipt == ref || it.id == ref) && it.wallet.owner == c }.minByOrNull { it.incoming }
            ?: fail(404, "not_found", "No transaction $ref on this account.")
        val lines = listOf(
            "Transaction receipt ${posting.receipt}", "Type: ${posting.type}", "Date: ${posting.at}",
            "Amount: ${s.currency} ${money(posting.amount)}", "Fee: ${s.currency} ${money(posting.fee)}",
            "From: ${posting.payer.name.orEmpty()}", "To: ${posting.payee.name.orEmpty()}", "Reference: ${posting.reference.orEmpty()}",
        )
        return StubPdf("Receipt_${posting.receipt}.pdf", pdf(lines))
    }

    /** A pending request per transaction: only the payer's side can be reversed, once. */
    private fun requestReversal(s: CoreApiState, c: Customer, body: JsonObject): JsonObject {
        val ref = body.str("originalReceiptNumber")
        val posting = s.postings.firstOrNull { it.wallet.owner == c && !it.incoming && (it.receipt == ref || it.id == body.str("originalTransactionId")) }
            ?: fail(404, "transaction_not_found", "No payment of yours matches this reversal request.")
        body.str("reasonCode") ?: fail(400, "reason_required", "Choose a reason for the reversal.")
        val key = body.str("idempotencyKey")
        ledger(s).reversals.firstOrNull { it.first == c && key != null && it.second.str("idempotencyKey") == key }?.let { return it.second }
        if (ledger(s).reversals.any { it.second.str("originalReceiptNumber") == posting.receipt }) {
            fail(409, "reversal_exists", "A reversal was already requested for this transaction.")
        }
        val now = s.now().toString()
        return json(
            "id" to UUID.randomUUID().toString(), "originalTransactionId" to posting.id, "originalReceiptNumber" to posting.receipt,
            "status" to "PENDING", "reasonCode" to body.str("reasonCode"), "narrative" to body.str("narrative"),
            "createdBy" to c.username, "idempotencyKey" to key, "createdAt" to now, "updatedAt" to now,
            "reversedAmount" to money(posting.amount), "currency" to s.currency,
        ).also { ledger(s).reversals += c to it }
    }

    private fun statementFee(s: CoreApiState) = s.fees("STATEMENT", BigDecimal.ZERO).first

    private fun statementQuote(s: CoreApiState, wallet: Wallet): JsonObject {
        val fee = statementFee(s)
        val canRequest = s.available(wallet) >= fee
        return json(
            "accountNumber" to wallet.accountNumber, "currency" to s.currency, "feeAmount" to money(fee),
            "availableBalance" to money(s.available(wallet)), "canRequest" to canRequest,
            "reason" to if (canRequest) null else "The statement fee is more than this wallet's available balance.",
        )
    }

    /** Charges the fee on [wallet] and files the request; its PDF is ready at once. */
    private fun requestStatement(s: CoreApiState, c: Customer, wallet: Wallet, body: JsonObject): JsonObject {
        val from = runCatching { LocalDate.parse(body.str("fromDate")) }.getOrNull() ?: fail(400, "invalid_dates", "fromDate must be a date.")
        val to = runCatching { LocalDate.parse(body.str("toDate")) }.getOrNull() ?: fail(400, "invalid_dates", "toDate must be a date.")
        if (from.isAfter(to)) fail(400, "invalid_dates", "The period starts after it ends.")
        val fee = statementFee(s)
        s.ensureFunds(wallet, fee, "STATEMENT_FEE")
        val receipt = s.nextReceipt()
        s.post(wallet, "STATEMENT_FEE", false, fee, BigDecimal.ZERO, receipt, null, "Statement $from to $to", null, s.party(c, wallet), Party("eMali statements"))
        val view = json(
            "feeReceiptNumber" to receipt, "requestReference" to "STM-$receipt", "accountNumber" to wallet.accountNumber,
            "currency" to s.currency, "fromDate" to from.toString(), "toDate" to to.toString(), "feeAmount" to money(fee),
            "status" to "READY", "requestedAt" to s.now().toString(),
        )
        ledger(s).statements += Statement(c, wallet, view, from, to, UUID.randomUUID().toString())
        return JsonObject(view + json(
            "requestId" to "STM-$receipt", "email" to c.seed.str("email"), "totalDebited" to money(fee),
            "message" to "Your statement for $from to $to is ready.",
        ))
    }

    private fun page(rows: List<JsonElement>, q: Map<String, String>): JsonObject {
        val page = (q["page"]?.toIntOrNull() ?: 0).coerceAtLeast(0)
        val size = (q["size"]?.toIntOrNull() ?: 20).coerceIn(1, 500)
        return json("page" to page, "size" to size, "totalElements" to rows.size, "content" to JsonArray(rows.drop(page * size).take(size)))
    }

    /** A one-page PDF showing [lines] in Helvetica. */
    fun pdf(lines: List<String>): ByteArray {
        val text = lines.mapIndexed { i, line ->
            "BT /F1 11 Tf 50 ${790 - i * 16} Td (${line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")}) Tj ET"
        }.joinToString("\n")
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${text.toByteArray(StandardCharsets.ISO_8859_1).size} >>\nstream\n$text\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        )
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, body -> out.length.also { out.append("${i + 1} 0 obj\n$body\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(StandardCharsets.ISO_8859_1)
    }
}

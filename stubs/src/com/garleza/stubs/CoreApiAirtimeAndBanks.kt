/*
 * Stand-in for the core API's mobile products and outbound bank transfers (part of CoreApiStub):
 * airtime, data and no-frills purchases (POST /products/{AIRTIME|DATA|NO_FRILLS}/purchase) within
 * the catalogue's minimum and maximum, paid to a network from the ledger, the NPS participant
 * directory seeded from stubs/data/core-api.json (GET /nps/participants) and outbound NPS transfers
 * (POST /transfers/nps/outbound) checked against their participant, charged the NPS fee and debited
 * from the wallet. A repeated idempotency key gets the first answer again.
 */
package com.garleza.stubs

import java.math.BigDecimal
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

internal object CoreApiAirtimeAndBanks {
    private val products = mapOf("AIRTIME" to "Airtime", "DATA" to "Data bundle", "NO_FRILLS" to "No-frills bundle")

    /** The answer to a products or NPS request, or null when the path is none of these. */
    fun route(call: StubCall, s: CoreApiState, c: Customer, path: String, segments: List<String>, body: JsonObject): JsonElement? {
        val post = call.method == "POST"
        fun once(block: () -> JsonElement): JsonElement {
            val key = call.header("X-Idempotency-Key")?.trim()?.takeIf { it.isNotEmpty() } ?: body.str("idempotencyKey")
                ?: return block()
            val slot = "${c.id} $path $key"
            return s.idempotencyRecords[slot] ?: block().also { s.idempotencyRecords[slot] = it }
        }
        return when {
            post && segments.size == 3 && segments[0] == "products" && segments[1] in products && segments[2] == "purchase" -> once { purchase(s, c, segments[1], body) }
            call.method == "GET" && path == "/nps/participants" -> JsonArray(participants(s))
            post && path == "/transfers/nps/outbound" -> once { outbound(s, c, body) }
            else -> null
        }
    }

    private fun amount(raw: String?): BigDecimal {
        val amount = raw?.toBigDecimalOrNull()
        if (amount == null || amount.signum() <= 0 || amount.scale() > 2) {
            fail(400, "invalid_amount", "Enter an amount greater than zero with at most two decimals.")
        }
        return amount.setScale(2)
    }

    private fun purchase(s: CoreApiState, c: Customer, productId: String, body: JsonObject): JsonObject {
        val product = products[productId] ?: fail(404, "product_not_found", "No product $productId.")
        val msisdn = msisdnDigits(body.str("recipientPhoneNumber") ?: body.str("accountNumber"))
            ?: fail(400, "invalid_msisdn", "Enter an Eswatini mobile number.")
        val network = s.organizations.firstOrNull { it.category == "AIRTIME" && it.shortCode.equals(body.str("billerCode"), true) }
            ?: fail(404, "biller_not_found", "Choose the recipient's network.")
        val wallet = s.wallet(c, body.str("walletId"))
        val price = amount(body.str("amount"))
        val listed = s.seed["products"]?.jsonArray?.map { it.jsonObject }?.firstOrNull { it.str("id") == productId }
        val (min, max) = BigDecimal(listed?.str("minAmount") ?: "0") to (listed?.str("maxAmount")?.let(::BigDecimal) ?: price)
        if (price < min || price > max) fail(400, "amount_out_of_range", "$product costs between ${s.currency} ${money(min)} and ${s.currency} ${money(max)}.")
        s.checkPin(c, body.str("pin"))
        val fee = s.fees("AIRTIME", price).first
        s.ensureFunds(wallet, price + fee, productId)
        val posting = s.post(
            wallet, productId, false, price, fee, s.nextReceipt(), body.str("reference"),
            body.str("description") ?: "$product for +$msisdn", body.str("spendingCategory"), s.party(c, wallet),
            Party(network.name, msisdn = "+$msisdn", shortcode = network.shortCode),
        )
        network.balance += price
        return json(
            "productId" to productId, "productCode" to "${network.shortCode}-$productId", "productName" to "${network.name} $product",
            "transactionId" to posting.id, "amount" to money(price), "currency" to s.currency, "reference" to posting.receipt,
            "status" to "COMPLETED", "createdAt" to posting.at.toString(), "message" to "$product sent to +$msisdn.",
        )
    }

    private fun participants(s: CoreApiState): List<JsonObject> = s.seed["npsParticipants"]?.jsonArray.orEmpty().map { it.jsonObject }

    /** The participant's account rule: digits of its length and prefixes for a bank, an Eswatini number for mobile money. */
    private fun destination(participant: JsonObject, raw: String?): String {
        val account = raw?.trim().orEmpty()
        if (participant.str("destinationType") == "MOBILE_MONEY") {
            return msisdnDigits(account)?.let { "+$it" } ?: fail(400, "invalid_destination", "Enter an Eswatini mobile number.")
        }
        val length = participant.str("accountNumberLength")?.toIntOrNull()
        val prefixes = (participant["accountPrefixes"] as? JsonArray).orEmpty().map { (it as JsonPrimitive).content }
        if (!account.all(Char::isDigit) || (length != null && account.length != length) || (prefixes.isNotEmpty() && prefixes.none(account::startsWith))) {
            fail(400, "invalid_destination", "${participant.str("name")} has no account $account.")
        }
        return account
    }

    private fun outbound(s: CoreApiState, c: Customer, body: JsonObject): JsonObject {
        val participant = participants(s).firstOrNull { it.str("participantId") == body.str("participantId") }
            ?: fail(404, "participant_not_found", "No such bank or provider.")
        if (participant.str("transferAvailable") == "false") fail(409, "participant_unavailable", "${participant.str("name")} takes no transfers now.")
        val account = destination(participant, body.str("destinationAccount"))
        val beneficiary = body.str("beneficiaryName") ?: fail(400, "beneficiary_required", "Enter the beneficiary's name.")
        val wallet = s.wallet(c, body.str("walletId"))
        val principal = amount(body.str("amount"))
        s.checkPin(c, body.str("pin"), body.str("authorizationId"))
        val fee = s.fees("NPS", principal).first
        s.ensureFunds(wallet, principal + fee, "NPS_OUTBOUND")
        val posting = s.post(
            wallet, "NPS_OUTBOUND", false, principal, fee, s.nextReceipt(), body.str("reference"),
            "Transfer to $beneficiary at ${participant.str("name")}", body.str("spendingCategory"), s.party(c, wallet),
            Party(beneficiary, account = account, shortcode = participant.str("participantCode")),
        )
        return json(
            "instructionId" to "NPS-${posting.receipt}", "transactionId" to posting.id, "correlationId" to body.str("correlationId"),
            "lifecycleStatus" to "SETTLED", "status" to "COMPLETED", "amount" to money(principal), "currency" to s.currency,
            "reference" to body.str("reference"), "receiptNumber" to posting.receipt, "participantName" to participant.str("name"),
            "destinationType" to participant.str("destinationType"), "destinationAccountMasked" to "****" + account.takeLast(4),
            "feeAmount" to money(fee), "totalDebit" to money(principal + fee),
        )
    }
}

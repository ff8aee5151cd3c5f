/*
 * Stand-in for the core API's cash agents (part of CoreApiStub): the agent directory and the
 * agents near a point, seeded from stubs/data/core-api.json ("agents"), and the customer's cash
 * withdrawal at an agent: a fee quote bound to the agent, amount and wallet, then the withdrawal,
 * which checks the PIN and the quote, debits the wallet and credits the agent's float, once per
 * X-Idempotency-Key.
 */
package com.garleza.stubs

import java.math.BigDecimal
import java.util.WeakHashMap
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

internal object CoreApiAgents {
    private class Agent(seed: JsonObject) {
        val code = seed.str("code").orEmpty()
        val name = seed.str("fullName").orEmpty()
        val msisdn = seed.str("msisdn").orEmpty()
        val address = seed.str("address")
        val latitude = seed.str("latitude")!!.toDouble()
        val longitude = seed.str("longitude")!!.toDouble()
        var float = BigDecimal(seed.str("float") ?: "0")
    }

    /** Kept beside each ledger state, so a reset starts from the seed again. */
    private val agents = WeakHashMap<CoreApiState, List<Agent>>()
    private fun agents(s: CoreApiState) = agents.getOrPut(s) { s.seed["agents"]?.jsonArray.orEmpty().map { Agent(it.jsonObject) } }

    private const val LOW_FLOAT = "500"

    /** Answers the agent endpoints, or null when [path] is none of them. */
    fun route(call: StubCall, s: CoreApiState, c: Customer, path: String, q: Map<String, String>, body: JsonObject): JsonElement? {
        val get = call.method == "GET"
        return when {
            get && path == "/agents/directory" -> {
                val search = q["search"]?.trim().orEmpty()
                val page = (q["page"]?.toIntOrNull() ?: 0).coerceAtLeast(0)
                val size = (q["size"]?.toIntOrNull() ?: 20).coerceIn(1, 50)
                val rows = agents(s).filter { a -> listOf(a.code, a.name, a.address.orEmpty()).any { it.contains(search, ignoreCase = true) } }
                json("items" to JsonArray(rows.drop(page * size).take(size).map(::directoryView)), "page" to page, "size" to size, "totalElements" to rows.size)
            }
            get && path == "/agents/nearby" -> {
                val lat = q["latitude"]?.toDoubleOrNull() ?: fail(400, "invalid_location", "latitude and longitude are required.")
                val lon = q["longitude"]?.toDoubleOrNull() ?: fail(400, "invalid_location", "latitude and longitude are required.")
                val radius = q["radius"]?.toDoubleOrNull() ?: 10.0
                JsonArray(
                    agents(s).map { it to distanceKm(lat, lon, it.latitude, it.longitude) }.filter { it.second <= radius }
                        .sortedBy { it.second }
                        .map { (a, _) -> json("agentCode" to a.code, "fullName" to a.name, "contactNumber" to a.msisdn, "address" to a.address) },
                )
            }
            get && path == "/agents/withdraw/quote" -> {
                val agent = agent(s, q["agentIdentifier"])
                customerMsisdn(c, q["customerMsisdn"])
                if (q["transactionReference"].isNullOrBlank()) fail(400, "transaction_reference_required", "A transaction reference is required.")
                val wallet = s.wallet(c, q["walletId"])
                val quote = s.quote(c, "AGENT_WITHDRAW", "AGENT_WITHDRAW", wallet, "AGENT|${agent.code}", amount(q["amount"]))
                if (s.available(wallet) < quote.principal + quote.payerFee) fail(409, "insufficient_funds", "Insufficient available balance.")
                json(
                    "agentCode" to agent.code, "agentName" to agent.name, "agentMsisdn" to agent.msisdn,
                    "amount" to money(quote.principal), "fee" to money(quote.payerFee), "payeeFee" to money(quote.payeeFee),
                    "totalDebit" to money(quote.principal + quote.payerFee), "netCredit" to money(quote.principal - quote.payeeFee),
                    "currency" to s.currency, "customerBalance" to money(s.available(wallet)), "walletId" to wallet.id,
                    "quoteId" to quote.id, "quoteFingerprint" to quote.fingerprint, "feeBearer" to quote.bearer,
                    "valueTime" to quote.valueTime.toString(), "expiresAt" to quote.expiresAt.toString(),
                )
            }
            call.method == "POST" && path == "/agents/withdraw" -> {
                val key = call.header("X-Idempotency-Key")?.trim()?.takeIf { it.isNotEmpty() }
                    ?: fail(400, "idempotency_key_required", "X-Idempotency-Key is required.")
                val slot = "${c.id} $path $key"
                s.idempotencyRecords[slot]?.let { return JsonObject(it.jsonObject + ("duplicate" to JsonPrimitive(true))) }
                withdraw(s, c, body, key).also { s.idempotencyRecords[slot] = it }
            }
            else -> null
        }
    }

    private fun withdraw(s: CoreApiState, c: Customer, body: JsonObject, reference: String): JsonObject {
        val agent = agent(s, body.str("agentIdentifier"))
        val msisdn = customerMsisdn(c, body.str("customerMsisdn"))
        val wallet = s.wallet(c, body.str("walletId"))
        val principal = amount(body.str("amount"))
        s.checkPin(c, body.str("customerPin"), body.str("authorizationId"))
        val quote = s.redeem(c, body.str("feeQuoteId"), body.str("feeQuoteFingerprint"), wallet, "AGENT|${agent.code}", principal)
        s.ensureFunds(wallet, principal + quote.payerFee, "AGENT_WITHDRAWAL")
        quote.used = true
        val receipt = s.nextReceipt()
        val posting = s.post(
            wallet, "AGENT_WITHDRAWAL", false, principal, quote.payerFee, receipt, reference,
            body.str("notes") ?: "Cash withdrawal at ${agent.name}", "Cash", s.party(c, wallet), Party(agent.name, msisdn = agent.msisdn),
        )
        val net = principal - quote.payeeFee
        agent.float += net
        return json(
            "receiptNumber" to receipt, "transactionReference" to reference, "transactionType" to "WITHDRAWAL",
            "agentCode" to agent.code, "agentName" to agent.name, "customerMsisdn" to (body.str("customerMsisdn") ?: msisdn),
            "amount" to money(principal), "fee" to money(quote.payerFee), "payeeFee" to money(quote.payeeFee),
            "totalDebit" to money(principal + quote.payerFee), "netAmount" to money(net),
            "feeQuoteId" to quote.id, "feeQuoteFingerprint" to quote.fingerprint,
            "customerNewBalance" to money(wallet.balance), "agentNewFloatBalance" to money(agent.float),
            "transactionTimestamp" to posting.at.toString(), "status" to "COMPLETED", "notes" to body.str("notes"),
            "duplicate" to false,
        )
    }

    private fun agent(s: CoreApiState, code: String?): Agent =
        agents(s).firstOrNull { it.code.equals(code?.trim(), ignoreCase = true) } ?: fail(404, "agent_not_found", "This agent is not available.")

    /** The withdrawal is for the signed-in customer's own number only. */
    private fun customerMsisdn(c: Customer, raw: String?): String {
        val digits = msisdnDigits(raw) ?: fail(400, "invalid_msisdn", "Customer mobile number is not valid.")
        if (digits != msisdnDigits(c.phoneNumber)) fail(403, "customer_mismatch", "The mobile number is not this customer's.")
        return "+$digits"
    }

    private fun amount(raw: String?): BigDecimal {
        val value = raw?.trim()?.toBigDecimalOrNull()
        if (value == null || value.signum() <= 0 || value.scale() > 2) fail(400, "invalid_amount", "Enter an amount greater than zero with at most two decimals.")
        return value.setScale(2)
    }

    private fun directoryView(a: Agent) = json(
        "agentCode" to a.code, "fullName" to a.name, "address" to a.address,
        "maskedMsisdn" to a.msisdn.take(7) + "*".repeat((a.msisdn.length - 10).coerceAtLeast(0)) + a.msisdn.takeLast(3),
        "lowFloat" to (a.float < BigDecimal(LOW_FLOAT)),
    )

    /** Great-circle distance on a sphere of the earth's mean radius. */
    private fun distanceKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val h = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2)
        return 2 * 6371.0 * asin(sqrt(h))
    }
}

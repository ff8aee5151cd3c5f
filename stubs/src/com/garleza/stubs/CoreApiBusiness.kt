/*
 * Stand-in for the core API's organization endpoints (part of CoreApiStub): the signed-in member's
 * organization and its units, each unit with a float wallet on the ledger; the wallet summary,
 * transaction search and receipts over those wallets; payout batches (approving pays the items out
 * of the source unit); agent cash-out requests (confirming moves the customer's money to the
 * agent's float) and settlement batches. X-Organization-Id must name the member's organization and
 * X-Organization-Unit-Id, when sent, scopes the data to one of the member's units.
 */
package com.garleza.stubs

import java.math.BigDecimal
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.WeakHashMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

internal object CoreApiBusiness {
    private fun Map<String, JsonElement>.field(name: String): String? = JsonObject(this).str(name)

    internal class OrgUnit(val org: Organization, val seed: JsonObject, val wallet: Wallet) {
        val id = seed.str("id")!!.toInt()
        val name = seed.str("name")!!
        val type = seed.str("unitType") ?: "MERCHANT"
        val party get() = Party(name, account = wallet.accountNumber, shortcode = seed.str("unitCode"), till = seed.str("tillNumber"))
    }

    /** A member sees every unit of the organization unless the seed names theirs. */
    internal class Member(val org: Organization, val customer: Customer, val role: String, val unitIds: Set<Int>?)

    internal class Batch(val org: Organization, val seed: JsonObject, val source: OrgUnit, val createdAt: Instant) {
        val id = seed.str("id")!!
        var status = "PENDING_APPROVAL"
        var approvedBy: String? = null
        var approvedAt: Instant? = null
        val items = seed["items"]?.jsonArray.orEmpty().mapIndexed { i, it -> it.jsonObject.toMutableMap().apply { put("id", JsonPrimitive("$id-${i + 1}")) } }
        val total: BigDecimal get() = items.sumOf { BigDecimal(it.field("amount")) }
    }

    internal class CashOut(val seed: JsonObject, val unit: OrgUnit, val customer: Customer, val requestedAt: Instant) {
        val id = seed.str("id")!!
        val amount = BigDecimal(seed.str("amount")).setScale(2)
        val fee = BigDecimal(seed.str("fee") ?: "0").setScale(2)
        val expiresAt: Instant = requestedAt.plus(Duration.ofMinutes(30))
        var status = "PENDING_AGENT_CONFIRMATION"
        var notes = seed.str("notes")
        var reason: String? = null
        var receipt: String? = null
        var respondedAt: Instant? = null
        var confirmedBy: String? = null
    }

    internal class Book(val s: CoreApiState) {
        val units = mutableListOf<OrgUnit>()
        val members = mutableListOf<Member>()
        val batches = mutableListOf<Batch>()
        val cashOuts = mutableListOf<CashOut>()
        val settlements = mutableListOf<Pair<OrgUnit, JsonObject>>()
        val commissions = HashMap<Posting, BigDecimal>()

        init {
            s.organizations.filter { it.seed["members"] != null }.forEach { org ->
                val owner = Customer("org-${org.id}", json("fullName" to org.name))
                org.seed["units"]?.jsonArray.orEmpty().forEachIndexed { i, e ->
                    val u = e.jsonObject
                    val wallet = Wallet(
                        "U${u.str("id")}", owner, "268" + u.str("id")!!.padStart(7, '0'), u.str("name")!!, null, "FLOAT", i + 1,
                        BigDecimal(u.str("openingBalance") ?: "0").setScale(2),
                    )
                    s.wallets += wallet
                    units += OrgUnit(org, u, wallet)
                }
                fun unit(raw: String?) = units.first { it.org == org && it.id.toString() == raw }
                fun ago(row: JsonObject) = s.now().minus(Duration.ofDays(row.str("daysAgo")?.toLong() ?: 0))
                org.seed["members"]!!.jsonArray.map { it.jsonObject }.forEach { m ->
                    val ids = (m["units"] as? JsonArray)?.map { it.toString().toInt() }?.toSet()
                    members += Member(org, s.customers.first { it.id == m.str("customerId") }, m.str("role") ?: "UNIT_OPERATOR", ids)
                }
                org.seed["history"]?.jsonArray.orEmpty().map { it.jsonObject }.sortedByDescending { it.str("daysAgo")?.toLong() ?: 0 }.forEach { row ->
                    val u = unit(row.str("unit"))
                    val other = s.customerByPhone(row.str("payee"))?.let { s.party(it) } ?: Party(row.str("payee"))
                    val incoming = row.str("direction") == "INCOMING"
                    val posting = s.post(
                        u.wallet, row.str("type")!!, incoming, BigDecimal(row.str("amount")), BigDecimal.ZERO, s.nextReceipt(), null,
                        row.str("description"), null, if (incoming) other else u.party, if (incoming) u.party else other, ago(row),
                    )
                    row.str("commission")?.let { commissions[posting] = BigDecimal(it) }
                }
                org.seed["payoutBatches"]?.jsonArray.orEmpty().map { it.jsonObject }.forEach { batches += Batch(org, it, unit(it.str("sourceUnit")), ago(it)) }
                org.seed["cashOutRequests"]?.jsonArray.orEmpty().map { it.jsonObject }.forEach {
                    val at = s.now().minus(Duration.ofMinutes(it.str("minutesAgo")?.toLong() ?: 0))
                    cashOuts += CashOut(it, unit(it.str("unit")), s.customerByPhone(it.str("customerPhone"))!!, at)
                }
                org.seed["settlements"]?.jsonArray.orEmpty().map { it.jsonObject }.forEach { settlements += unit(it.str("unit")) to it }
            }
        }
    }

    /** Kept beside each ledger state, so a reset starts from the seed again. */
    private val books = WeakHashMap<CoreApiState, Book>()
    fun book(s: CoreApiState) = books.getOrPut(s) { Book(s) }

    /** Who calls, for which organization, and the units the call may see (one when the unit header is sent). */
    internal class Scope(val book: Book, val member: Member, val unit: OrgUnit?) {
        val org get() = member.org
        val admin get() = member.role in setOf("ORG_ADMIN", "ORG_MANAGER")
        val memberUnits get() = book.units.filter { it.org == org && (member.unitIds == null || it.id in member.unitIds) }
        val units get() = unit?.let(::listOf) ?: memberUnits
    }

    fun scope(call: StubCall, s: CoreApiState, c: Customer, withUnit: Boolean = true): Scope {
        val book = book(s)
        val member = book.members.firstOrNull { it.customer == c } ?: fail(403, "not_an_organization_member", "This user belongs to no organization.")
        call.header("X-Organization-Id")?.let {
            if (it.trim() != member.org.id.toString()) fail(403, "organization_scope_denied", "This user is not a member of organization $it.")
        }
        val all = Scope(book, member, null)
        val unit = call.header("X-Organization-Unit-Id")?.takeIf { withUnit }?.let { h ->
            all.memberUnits.firstOrNull { it.id.toString() == h.trim() } ?: fail(403, "unit_scope_denied", "Unit $h is not one of this user's units.")
        }
        return Scope(book, member, unit)
    }

    /** Answers the organization endpoints, or null when [path] is none of them. */
    fun route(call: StubCall, s: CoreApiState, c: Customer, path: String, segments: List<String>, body: JsonObject): JsonElement? {
        val get = call.method == "GET"
        val post = call.method == "POST"
        val q = call.query
        val org = path.startsWith("/org/") || path.startsWith("/organizations/me") || path in setOf("/organization-units/assigned", "/admin/organization-units", "/settlements")
        val cashOut = segments.firstOrNull() == "agents" && segments.getOrNull(1) == "cash-out-requests" && (get || segments.size == 4)
        if (!org && !cashOut) return null
        val scope = scope(call, s, c, withUnit = !path.startsWith("/org/transactions/search") || path.startsWith("/org/transactions/search-units"))
        return when {
            get && path == "/organizations/me" -> organizationView(scope.org)
            get && path == "/organizations/me/profile" -> profileView(scope.org)
            get && path == "/organization-units/assigned" -> JsonArray(scope.memberUnits.map { unitView(it, scope) })
            get && path == "/admin/organization-units" -> {
                if (!scope.admin || q["organizationId"] != scope.org.id.toString()) fail(403, "forbidden", "Only an organization admin lists its units.")
                page(scope.book.units.filter { it.org == scope.org }.map { unitView(it, scope) }, q)
            }
            get && path == "/org/wallets/summary" -> walletSummary(s, scope, q)
            post && segments.size == 3 && segments[1] == "transactions" && segments[2].startsWith("search") -> search(s, scope, body, segments[2].endsWith("v2"))
            get && segments.size == 3 && segments[1] == "transactions" -> receipt(s, scope, segments[2])
            get && path == "/org/payouts/batches" -> page(
                scope.book.batches.filter { it.org == scope.org && (q["status"] == null || it.status.equals(q["status"], true)) }
                    .sortedByDescending { it.createdAt }.map { batchView(s, it) },
                q,
            )
            segments.size >= 4 && segments[1] == "payouts" && segments[2] == "batches" -> {
                val batch = scope.book.batches.firstOrNull { it.org == scope.org && it.id == segments[3] } ?: fail(404, "not_found", "No payout batch ${segments[3]}.")
                when {
                    get && segments.size == 4 -> batchView(s, batch)
                    get && segments.getOrNull(4) == "items" -> page(batch.items.map(::JsonObject), q)
                    post && segments.getOrNull(4) in setOf("approve", "reject") -> decide(s, scope, c, batch, segments[4] == "approve")
                    else -> null
                }
            }
            get && path == "/settlements" -> page(
                scope.book.settlements.filter { (u, _) -> u in scope.memberUnits }.sortedBy { it.second.str("daysAgo")?.toLong() ?: 0 }
                    .map { (u, it) -> settlementView(s, u, it) },
                q,
            )
            get && cashOut && segments.size == 2 -> JsonArray(
                scope.book.cashOuts.filter { it.unit in scope.units && (q["status"] == null || status(s, it) == q["status"]) }
                    .sortedByDescending { it.requestedAt }.take(q["size"]?.toIntOrNull() ?: 50).map { cashOutView(s, scope, it) },
            )
            post && cashOut -> respond(s, scope, c, segments[2], segments[3] == "confirm", body)
            else -> null
        }
    }

    private fun page(rows: List<JsonElement>, q: Map<String, String>): JsonObject {
        val page = (q["page"]?.toIntOrNull() ?: 0).coerceAtLeast(0)
        val size = (q["size"]?.toIntOrNull() ?: 50).coerceIn(1, 500)
        return json("page" to page, "size" to size, "totalElements" to rows.size, "items" to JsonArray(rows.drop(page * size).take(size)))
    }

    private fun organizationView(org: Organization) = json(
        "id" to org.id, "name" to org.name, "shortCode" to org.shortCode, "code" to org.shortCode, "type" to org.seed.str("type"),
        "active" to true, "canReceivePayments" to true, "contactPhone" to org.seed.str("contactPhone"), "contactEmail" to org.seed.str("contactEmail"),
    )

    private fun profileView(org: Organization) = JsonObject(
        organizationView(org) + listOf("contactPerson", "registrationNumber", "city", "country").associateWith { JsonPrimitive(org.seed.str(it)) },
    )

    private fun unitView(u: OrgUnit, scope: Scope) = json(
        "id" to u.id, "organizationId" to u.org.id, "name" to u.name, "unitType" to u.type, "unitCode" to u.seed.str("unitCode"),
        "tillNumber" to u.seed.str("tillNumber"), "paybillNumber" to u.seed.str("paybillNumber"), "status" to (u.seed.str("status") ?: "ACTIVE"),
        "active" to (u.seed.str("status") != "INACTIVE"), "defaultUnit" to (u.seed.str("default") == "true"), "role" to scope.member.role,
    )

    private fun day(at: Instant) = LocalDate.ofInstant(at, ZoneOffset.UTC)
    private fun signed(p: Posting) = if (p.incoming) p.amount else -(p.amount + p.fee)

    /** Balances at the end of the period, its opening balances, money in and out, and its latest movements. */
    private fun walletSummary(s: CoreApiState, scope: Scope, q: Map<String, String>): JsonObject {
        val from = q["fromDate"]?.let(LocalDate::parse) ?: LocalDate.MIN
        val to = q["toDate"]?.let(LocalDate::parse) ?: LocalDate.MAX
        val wallets = scope.units.map { it.wallet }
        val postings = s.postings.filter { it.wallet in wallets }
        val inRange = postings.filter { day(it.at) in from..to }.sortedByDescending { it.at }
        val closing = scope.units.associateWith { u -> u.wallet.balance - postings.filter { it.wallet == u.wallet && day(it.at) > to }.sumOf(::signed) }
        val inflow = inRange.filter { it.incoming }.sumOf { it.amount }
        val outflow = inRange.filter { !it.incoming }.sumOf { it.amount + it.fee }
        val total = closing.values.fold(BigDecimal.ZERO, BigDecimal::add)
        return json(
            "openingBalance" to money(total - inflow + outflow), "closingBalance" to money(total), "totalInflow" to money(inflow),
            "totalOutflow" to money(outflow), "netChange" to money(inflow - outflow), "currency" to s.currency,
            "unitBalances" to JsonArray(closing.map { (u, balance) ->
                json("unitId" to u.id, "unitName" to u.name, "unitType" to u.type, "tillNumber" to u.seed.str("tillNumber"), "balance" to money(balance), "currency" to s.currency)
            }),
            "transactions" to JsonArray(inRange.take((q["limit"]?.toIntOrNull() ?: 20).coerceIn(1, 100)).map {
                json(
                    "transactionId" to it.receipt, "type" to it.type, "direction" to if (it.incoming) "INCOMING" else "OUTGOING",
                    "amount" to money(it.amount), "currency" to s.currency, "counterparty" to (if (it.incoming) it.payer else it.payee).name,
                    "reference" to it.reference, "createdAt" to it.at.toString(),
                )
            }),
        )
    }

    /** The units' postings that match every filter the request sends, newest first. */
    private fun search(s: CoreApiState, scope: Scope, body: JsonObject, v2: Boolean): JsonObject {
        val units = scope.units.associateBy { it.wallet }
        val from = body.str("startDate")?.let(LocalDate::parse) ?: LocalDate.MIN
        val to = body.str("endDate")?.let(LocalDate::parse) ?: LocalDate.MAX
        val min = (body["minAmount"] as? JsonPrimitive)?.doubleOrNull
        val max = (body["maxAmount"] as? JsonPrimitive)?.doubleOrNull
        val msisdn = body.str("msisdn")?.let(::msisdnDigits)
        val text = body.str("query")?.lowercase()
        val rows = s.postings.filter { p ->
            p.wallet in units && day(p.at) in from..to &&
                (body.str("type") == null || p.type.equals(body.str("type"), true)) &&
                (body.str("status") == null || body.str("status").equals("COMPLETED", true)) &&
                (min == null || p.amount.toDouble() >= min) && (max == null || p.amount.toDouble() <= max) &&
                (msisdn == null || msisdn in listOf(p.payer.msisdn, p.payee.msisdn).map(::msisdnDigits)) &&
                (body.str("receiptNumber") == null || p.receipt == body.str("receiptNumber")) &&
                (text == null || listOf(p.receipt, p.reference, p.description, p.payer.name, p.payee.name).any { it?.lowercase()?.contains(text) == true })
        }.sortedByDescending { it.at }
        val size = (body.str("size")?.toIntOrNull() ?: 20).coerceIn(1, 500)
        val page = (body.str("page")?.toIntOrNull() ?: 0).coerceAtLeast(0)
        val views = rows.drop(page * size).take(size).map { if (v2) v2View(s, it, units.getValue(it.wallet), scope.book) else detailsView(s, it, scope.book) }
        return json("page" to page, "size" to size, "totalElements" to rows.size, "items" to JsonArray(views))
    }

    private fun detailsView(s: CoreApiState, p: Posting, book: Book) = json(
        "id" to p.id, "receiptNumber" to p.receipt, "transactionType" to p.type, "type" to p.type, "status" to "COMPLETED",
        "amount" to money(p.amount), "fee" to money(p.fee), "totalAmount" to money(p.amount + p.fee), "currency" to s.currency,
        "agentCommission" to book.commissions[p]?.let(::money), "fromAccount" to p.payer.account, "toAccount" to p.payee.account,
        "senderMsisdn" to p.payer.msisdn, "recipientMsisdn" to p.payee.msisdn, "payerName" to p.payer.name, "payerShortcode" to p.payer.shortcode,
        "payeeName" to p.payee.name, "payeeShortcode" to p.payee.shortcode, "payeeTill" to p.payee.till, "reference" to p.reference,
        "description" to p.description, "channel" to "MOBILE_APP", "createdAt" to p.at.toString(), "completedAt" to p.at.toString(),
        "balanceBefore" to money(p.balanceBefore), "balanceAfter" to money(p.balanceAfter),
    )

    private fun v2View(s: CoreApiState, p: Posting, u: OrgUnit, book: Book): JsonObject {
        val other = if (p.incoming) p.payer else p.payee
        val commission = book.commissions[p] ?: BigDecimal.ZERO
        return json(
            "receiptNumber" to p.receipt, "correlationId" to p.id, "activityLabel" to p.description, "direction" to if (p.incoming) "INCOMING" else "OUTGOING",
            "transactionType" to p.type, "affectedUnitId" to u.id.toString(), "affectedUnitName" to u.name, "affectedUnitCode" to u.seed.str("unitCode"),
            "affectedUnitType" to u.type, "grossAmount" to money(p.amount), "commission" to money(commission), "netAmount" to money(p.amount - commission),
            "currency" to s.currency, "floatBalanceBefore" to money(p.balanceBefore), "floatBalanceAfter" to money(p.balanceAfter),
            "counterpartyLabel" to other.name, "counterpartyRef" to (other.msisdn ?: other.account), "status" to "COMPLETED",
            "createdAt" to p.at.toString(), "completedAt" to p.at.toString(), "reference" to p.reference, "description" to p.description, "channel" to "MOBILE_APP",
        )
    }

    private fun receipt(s: CoreApiState, scope: Scope, receipt: String): JsonObject {
        val wallets = scope.units.map { it.wallet }
        val posting = s.postings.firstOrNull { (it.receipt == receipt || it.id == receipt) && it.wallet in wallets }
            ?: fail(404, "not_found", "No transaction $receipt in this organization.")
        return detailsView(s, posting, scope.book)
    }

    private fun batchView(s: CoreApiState, b: Batch) = json(
        "id" to b.id, "name" to b.seed.str("name"), "description" to b.seed.str("description"), "status" to b.status, "currency" to s.currency,
        "totalAmount" to money(b.total), "requiresApproval" to true, "reference" to b.seed.str("reference"), "createdBy" to b.seed.str("createdBy"),
        "approvedBy" to b.approvedBy, "createdAt" to b.createdAt.toString(), "approvedAt" to b.approvedAt?.toString(),
    )

    /** Approving pays each item whose phone is a customer's from the source unit; the rest fail. Either way the batch leaves the queue. */
    private fun decide(s: CoreApiState, scope: Scope, c: Customer, b: Batch, approve: Boolean): JsonObject {
        if (!scope.admin) fail(403, "forbidden", "Only an organization admin may approve or reject payouts.")
        if (b.status != "PENDING_APPROVAL") fail(409, "batch_not_pending", "This batch is already ${b.status.lowercase()}.")
        if (approve) {
            val payable = b.items.filter { s.customerByPhone(it.field("recipientPhone")) != null }
            s.ensureFunds(b.source.wallet, payable.sumOf { BigDecimal(it.field("amount")) }, "PAYOUT")
            b.items.forEach { item ->
                val recipient = s.customerByPhone(item.field("recipientPhone"))
                if (recipient == null) {
                    item["status"] = JsonPrimitive("FAILED")
                    return@forEach
                }
                val amount = BigDecimal(item.field("amount")).setScale(2)
                val receipt = s.nextReceipt()
                val payee = s.party(recipient)
                s.post(b.source.wallet, "PAYOUT", false, amount, BigDecimal.ZERO, receipt, item.field("reference"), b.seed.str("name"), null, b.source.party, payee)
                s.post(s.primaryWallet(recipient), "PAYOUT", true, amount, BigDecimal.ZERO, receipt, item.field("reference"), b.seed.str("name"), null, b.source.party, payee)
                item["status"] = JsonPrimitive("PAID")
                item["receiptNumber"] = JsonPrimitive(receipt)
            }
        }
        b.status = if (!approve) "REJECTED" else if (b.items.all { it.field("status") == "PAID" }) "COMPLETED" else "PARTIALLY_COMPLETED"
        b.approvedBy = c.username
        b.approvedAt = s.now()
        return batchView(s, b)
    }

    private fun settlementView(s: CoreApiState, u: OrgUnit, seed: JsonObject): JsonObject {
        val created = s.now().minus(Duration.ofDays(seed.str("daysAgo")?.toLong() ?: 0))
        return json(
            "id" to seed.str("id"), "batchNumber" to seed.str("batchNumber"), "batchReference" to "${u.seed.str("unitCode")}-${seed.str("batchNumber")}",
            "periodStart" to day(created).minusDays(7).toString(), "periodEnd" to day(created).toString(), "status" to seed.str("status"),
            "totalItems" to seed.str("items"), "totalNetPayable" to seed.str("netPayable"), "currency" to s.currency,
            "createdAt" to created.toString(), "createdBy" to seed.str("createdBy"),
        )
    }

    private fun status(s: CoreApiState, r: CashOut) =
        if (r.status == "PENDING_AGENT_CONFIRMATION" && !s.now().isBefore(r.expiresAt)) "EXPIRED" else r.status

    private fun cashOutView(s: CoreApiState, scope: Scope, r: CashOut) = json(
        "id" to r.id, "requestReference" to r.id, "transactionReference" to "TX-${r.id}", "agentCode" to r.unit.seed.str("agentCode"),
        "agentName" to r.unit.name, "organizationId" to r.unit.org.id.toString(), "organizationUnitId" to r.unit.id.toString(),
        "organizationUnitName" to r.unit.name, "customerMsisdn" to r.customer.phoneNumber, "amount" to money(r.amount), "fee" to money(r.fee),
        "totalDebit" to money(r.amount + r.fee), "currency" to s.currency, "status" to status(s, r), "notes" to r.notes,
        "rejectionReason" to r.reason, "receiptNumber" to r.receipt, "requestedAt" to r.requestedAt.toString(), "expiresAt" to r.expiresAt.toString(),
        "respondedAt" to r.respondedAt?.toString(), "requestedByUsername" to r.customer.username, "confirmedByUsername" to r.confirmedBy,
        "canConfirm" to (status(s, r) == "PENDING_AGENT_CONFIRMATION" && r.unit in scope.memberUnits && r.unit.seed.str("status") != "INACTIVE"),
    )

    /** Confirming that the agent paid the cash debits the customer (amount and fee) and credits the agent's float with the amount. */
    private fun respond(s: CoreApiState, scope: Scope, c: Customer, id: String, confirm: Boolean, body: JsonObject): JsonObject {
        val r = scope.book.cashOuts.firstOrNull { it.id == id && it.unit in scope.units } ?: fail(404, "not_found", "No cash-out request $id for this agent.")
        if (!cashOutView(s, scope, r).str("canConfirm").toBoolean()) fail(409, "request_not_actionable", "This cash-out request is ${status(s, r).lowercase().replace('_', ' ')}.")
        if (confirm) {
            val wallet = s.primaryWallet(r.customer)
            s.ensureFunds(wallet, r.amount + r.fee, "AGENT_WITHDRAWAL")
            val receipt = s.nextReceipt()
            val payer = s.party(r.customer)
            s.post(wallet, "AGENT_WITHDRAWAL", false, r.amount, r.fee, receipt, r.id, "Cash-out at ${r.unit.name}", null, payer, r.unit.party)
            s.post(r.unit.wallet, "AGENT_WITHDRAWAL", true, r.amount, BigDecimal.ZERO, receipt, r.id, "Cash paid to ${r.customer.phoneNumber}", null, payer, r.unit.party)
            r.receipt = receipt
            r.confirmedBy = c.username
            body.str("notes")?.let { r.notes = it }
        } else {
            r.reason = body.str("reason")
        }
        r.status = if (confirm) "COMPLETED" else "REJECTED"
        r.respondedAt = s.now()
        return cashOutView(s, scope, r)
    }
}

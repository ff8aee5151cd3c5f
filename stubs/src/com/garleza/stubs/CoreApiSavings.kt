/*
 * Stand-in for the core API's savings goals (deposits, auto-save, close), group wallets,
 * contribution campaigns and customer invoices (part of https://api.test.platform.example/api/v1),
 * seeded from stubs/data/core-api-savings.json. Deposits, auto-saves, contributions and invoice
 * payments are debits on the customer's wallet in CoreApiState's ledger.
 */
package com.garleza.stubs

import java.io.File
import java.math.BigDecimal
import java.time.Duration
import java.time.Instant
import java.util.UUID
import java.util.WeakHashMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

internal object CoreApiSavings {
    private class Goal(val id: String, val owner: Customer, val seed: JsonObject, val deadline: String) {
        var saved = BigDecimal(seed.str("currentAmount") ?: "0").setScale(2)
        var status = "ACTIVE"
        var autoSave: BigDecimal? = null
        var frequency: String? = null
        var autoSaveEnabled = false
        var source: Wallet? = null
        var nextAt: Instant? = null
        val activities = mutableListOf<JsonObject>()
    }
    private class Group(val id: String, val name: String, val description: String?, val goal: String?, val createdAt: Instant) {
        val members = mutableListOf<Triple<Customer, String, Instant>>()
        val contributions = mutableListOf<Contribution>()
        val balance get() = contributions.fold(BigDecimal.ZERO.setScale(2)) { sum, it -> sum + it.amount }
    }
    private class Contribution(val by: Customer, val amount: BigDecimal, val note: String?, val receipt: String, val at: Instant)
    private class Campaign(val seed: JsonObject, val startsAt: Instant, val endsAt: Instant) {
        val id = seed.str("id").orEmpty()
        val contributions = mutableListOf<Contribution>()
    }
    private class Invoice(val seed: JsonObject, val owner: Customer, val biller: Organization, val issued: Instant, val due: Instant) {
        val id = seed.str("id").orEmpty()
        val total = BigDecimal(seed.str("totalAmount")).setScale(2)
        var paid = BigDecimal.ZERO.setScale(2)
        var lastPaidAt: Instant? = null
    }
    private class Book(private val s: CoreApiState) {
        private val seed = Json.parseToJsonElement(File(StubServers.stubsDir, "data/core-api-savings.json").readText()).jsonObject
        private fun rows(name: String) = seed[name]?.jsonArray.orEmpty().map { it.jsonObject }
        private fun JsonObject.ago(name: String = "daysAgo") = s.now().minus(Duration.ofDays(str(name)?.toLong() ?: 0))
        private fun JsonObject.ahead(name: String) = s.now().plus(Duration.ofDays(str(name)?.toLong() ?: 0))
        private fun JsonObject.customer(name: String) = s.customers.first { it.id == str(name) }
        private fun JsonObject.contribution(s: CoreApiState) =
            Contribution(customer("customer"), BigDecimal(str("amount")).setScale(2), str("note"), s.nextReceipt(), ago())
        val goals = rows("savingsGoals").map { Goal(it.str("id")!!, it.customer("owner"), it, it.ahead("deadlineInDays").toString().take(10)) }.toMutableList()
        val groups = rows("groupWallets").map { g ->
            Group(g.str("id")!!, g.str("name")!!, g.str("description"), g.str("goal"), g.ago()).also { group ->
                g["members"]?.jsonArray.orEmpty().map { it.jsonObject }.forEach { group.members += Triple(it.customer("customer"), it.str("role")!!, it.ago()) }
                g["contributions"]?.jsonArray.orEmpty().forEach { group.contributions += it.jsonObject.contribution(s) }
            }
        }.toMutableList()
        val campaigns = rows("campaigns").map { c ->
            Campaign(c, c.ago(), c.ahead("daysLeft")).also { campaign -> c["contributions"]?.jsonArray.orEmpty().forEach { campaign.contributions += it.jsonObject.contribution(s) } }
        }
        val invoices = rows("invoices").map { i ->
            Invoice(i, i.customer("customer"), s.organizations.first { it.shortCode == i.str("biller") }, i.ago(), i.ahead("dueInDays"))
        }
    }

    /** Kept beside each ledger state, so a reset starts from the seed again. */
    private val books = WeakHashMap<CoreApiState, Book>()
    private fun book(s: CoreApiState) = books.getOrPut(s) { Book(s) }

    /** Answers the savings-area endpoints, or null when [path] is none of them. */
    fun route(s: CoreApiState, c: Customer, method: String, path: String, segments: List<String>, q: Map<String, String>, body: JsonObject): JsonElement? {
        val get = method == "GET"
        val post = method == "POST"
        val b = book(s)
        val id = segments.getOrNull(1)
        return when {
            segments[0] == "savings-goals" -> {
                b.goals.filter { it.owner == c }.forEach { runAutoSaves(s, it) }
                val goal = id?.let { b.goals.firstOrNull { g -> g.id == it && g.owner == c } ?: fail(404, "not_found", "No savings goal $it.") }
                when {
                    get && goal == null -> JsonArray(b.goals.filter { it.owner == c }.map { goalView(s, it) })
                    post && goal == null -> goalView(s, createGoal(s, c, body).also { b.goals += it })
                    get && segments.size == 2 -> goalView(s, goal!!)
                    post && segments.getOrNull(2) == "deposit" -> CoreApiStub.transactionView(deposit(s, goal!!, body))
                    post && segments.getOrNull(2) == "auto-save" -> goalView(s, configureAutoSave(s, goal!!, body))
                    post && segments.getOrNull(2) == "pause" -> goalView(s, goal!!.apply { status = "CLOSED"; autoSaveEnabled = false })
                    get && segments.getOrNull(2) == "activities" ->
                        JsonArray(goal!!.activities.reversed().take((q["limit"]?.toIntOrNull() ?: 20).coerceIn(1, 100)))
                    else -> null
                }
            }
            segments[0] == "group-wallets" -> when {
                get && id == null -> JsonArray(b.groups.filter { g -> g.members.any { it.first == c } }.map { groupView(s, c, it, false) })
                post && path == "/group-wallets/contribute" -> contributeGroup(s, c, b, body)
                get && segments.size == 2 -> groupView(s, c, group(b, c, id), true)
                post && id == null -> {
                    val name = body.str("name") ?: fail(400, "invalid_group_wallet", "Give the group wallet a name.")
                    val goal = body.str("goal")?.let { CoreApiStub.amountOf(it).toPlainString() }
                    val group = Group("gw-${UUID.randomUUID().toString().take(8)}", name, body.str("description"), goal, s.now())
                    group.members += Triple(c, "OWNER", s.now())
                    b.groups += group
                    groupView(s, c, group, true)
                }
                else -> null
            }
            path.startsWith("/contributions/campaigns") -> {
                val campaign = segments.getOrNull(2)?.let { cid -> b.campaigns.firstOrNull { it.id == cid } ?: fail(404, "not_found", "No campaign $cid.") }
                when {
                    get && campaign == null -> JsonArray(b.campaigns.filter { s.now().isBefore(it.endsAt) }.map { campaignView(s, it) })
                    get && segments.size == 3 -> campaignView(s, campaign!!)
                    post && segments.getOrNull(3) == "contribute" -> {
                        if (!s.now().isBefore(campaign!!.endsAt)) fail(409, "campaign_closed", "This campaign has ended.")
                        val paid = debit(s, c, body, "CAMPAIGN_CONTRIBUTION", campaign.seed.str("title"))
                        campaign.contributions += Contribution(c, paid.amount, body.str("note"), paid.receipt, paid.at)
                        json("campaignId" to campaign.id, "receiptNumber" to paid.receipt)
                    }
                    get && segments.getOrNull(3) == "my-contributions" -> {
                        val mine = campaign!!.contributions.filter { it.by == c }.reversed().map { contributionView(s, it) }
                        val page = (q["page"]?.toIntOrNull() ?: 0).coerceAtLeast(0)
                        val size = (q["size"]?.toIntOrNull() ?: 20).coerceIn(1, 100)
                        json("items" to JsonArray(mine.drop(page * size).take(size)), "page" to page, "size" to size, "totalElements" to mine.size)
                    }
                    else -> null
                }
            }
            get && path == "/customers/invoices" -> {
                val rows = b.invoices.filter { it.owner == c }
                    .filter { q["status"] == null || status(it).equals(q["status"], ignoreCase = true) }
                    .filter { i -> q["query"].isNullOrBlank() || listOf("invoiceNumber", "description").any { i.seed.str(it).orEmpty().contains(q["query"]!!, ignoreCase = true) } }
                    .map { invoiceView(s, it) }
                val page = (q["page"]?.toIntOrNull() ?: 0).coerceAtLeast(0)
                val size = (q["size"]?.toIntOrNull() ?: 30).coerceIn(1, 100)
                json("items" to JsonArray(rows.drop(page * size).take(size)), "page" to page, "size" to size, "totalElements" to rows.size)
            }
            post && segments.size == 4 && segments[1] == "invoices" && segments[3] == "pay" -> {
                val invoice = b.invoices.firstOrNull { it.id == segments[2] && it.owner == c } ?: fail(404, "not_found", "No invoice ${segments[2]}.")
                s.checkPin(c, body.str("pin"), body.str("authorizationId"))
                val amount = CoreApiStub.amountOf(body.str("amount"))
                if (amount > invoice.total - invoice.paid) fail(400, "amount_exceeds_balance", "The amount is more than the invoice's balance.")
                val wallet = s.wallet(c, body.str("walletId"))
                s.ensureFunds(wallet, amount, "INVOICE_PAYMENT")
                val posting = s.post(
                    wallet, "INVOICE_PAYMENT", false, amount, BigDecimal.ZERO, s.nextReceipt(), invoice.seed.str("invoiceNumber"),
                    "Invoice ${invoice.seed.str("invoiceNumber")}", "BILLS", s.party(c, wallet), Party(invoice.biller.name, shortcode = invoice.biller.shortCode),
                )
                invoice.biller.balance += amount
                invoice.paid += amount
                invoice.lastPaidAt = posting.at
                json(
                    "id" to posting.id, "amount" to money(amount), "currency" to s.currency, "status" to "COMPLETED",
                    "receiptNumber" to posting.receipt, "paidAt" to posting.at.toString(),
                )
            }
            else -> null
        }
    }

    /** A debit of the body's amount from the body's source wallet (the primary one when none is named), after the PIN if one is sent. */
    private fun debit(s: CoreApiState, c: Customer, body: JsonObject, type: String, to: String?): Posting {
        body.str("pin")?.let { s.checkPin(c, it) }
        val amount = CoreApiStub.amountOf(body.str("amount"))
        val wallet = s.wallet(c, body.str("sourceWalletId"))
        s.ensureFunds(wallet, amount, type)
        return s.post(wallet, type, false, amount, BigDecimal.ZERO, s.nextReceipt(), body.str("reference"), body.str("note") ?: to, "SAVINGS", s.party(c, wallet), Party(to))
    }

    private fun createGoal(s: CoreApiState, c: Customer, body: JsonObject): Goal {
        val name = body.str("name") ?: fail(400, "invalid_goal", "Give the goal a name.")
        val target = CoreApiStub.amountOf(body.str("targetAmount"))
        val deadline = body.str("deadline")?.takeIf { runCatching { java.time.LocalDate.parse(it) }.isSuccess }
            ?: fail(400, "invalid_deadline", "Give the deadline as YYYY-MM-DD.")
        val seed = json(
            "name" to name, "description" to body.str("description"), "targetAmount" to money(target), "category" to body.str("category"),
            "priority" to (body.str("priority") ?: "MEDIUM"),
        )
        return Goal("goal-${UUID.randomUUID().toString().take(8)}", c, seed, deadline)
    }

    private fun deposit(s: CoreApiState, goal: Goal, body: JsonObject): Posting {
        if (goal.status == "CLOSED") fail(409, "goal_closed", "This savings goal is closed.")
        val posting = debit(s, goal.owner, body, "SAVINGS_DEPOSIT", goal.seed.str("name"))
        goal.saved += posting.amount
        goal.activities += activity(goal, "DEPOSIT", posting.amount, posting.at)
        return posting
    }

    private fun configureAutoSave(s: CoreApiState, goal: Goal, body: JsonObject): Goal {
        if (goal.status == "CLOSED") fail(409, "goal_closed", "This savings goal is closed.")
        val enabled = (body["enabled"] as? JsonPrimitive)?.booleanOrNull ?: true
        if (!enabled) return goal.apply { autoSaveEnabled = false; nextAt = null }
        val frequency = body.str("frequency")?.uppercase()?.takeIf { it in periods } ?: fail(400, "invalid_frequency", "Choose DAILY, WEEKLY or MONTHLY.")
        goal.autoSave = CoreApiStub.amountOf(body.str("amount"))
        goal.frequency = frequency
        goal.source = s.wallet(goal.owner, body.str("sourceWalletId"))
        goal.autoSaveEnabled = true
        goal.nextAt = s.now().plus(periods.getValue(frequency))
        return goal
    }

    private val periods = mapOf("DAILY" to Duration.ofDays(1), "WEEKLY" to Duration.ofDays(7), "MONTHLY" to Duration.ofDays(30))

    /** Every auto-save that has fallen due moves its amount from the source wallet; one that the wallet can't cover waits. */
    private fun runAutoSaves(s: CoreApiState, goal: Goal) {
        while (goal.autoSaveEnabled && goal.status == "ACTIVE" && !s.now().isBefore(goal.nextAt)) {
            val source = goal.source!!
            val amount = goal.autoSave!!
            if (s.available(source) < amount) return
            val at = goal.nextAt!!
            s.post(source, "SAVINGS_AUTO_SAVE", false, amount, BigDecimal.ZERO, s.nextReceipt(), null, "Auto-save to ${goal.seed.str("name")}", "SAVINGS", s.party(goal.owner, source), Party(goal.seed.str("name")), at)
            goal.saved += amount
            goal.activities += activity(goal, "AUTO_SAVE", amount, at)
            goal.nextAt = at.plus(periods.getValue(goal.frequency!!))
        }
    }

    private fun activity(goal: Goal, type: String, amount: BigDecimal, at: Instant) = json(
        "id" to UUID.randomUUID().toString(), "goalId" to goal.id, "goalName" to goal.seed.str("name"), "amount" to money(amount),
        "type" to type, "createdAt" to at.toString(),
    )

    private fun goalView(s: CoreApiState, goal: Goal) = json(
        "id" to goal.id, "name" to goal.seed.str("name"), "description" to goal.seed.str("description"),
        "targetAmount" to goal.seed.str("targetAmount"), "currentAmount" to money(goal.saved), "currency" to s.currency,
        "deadline" to goal.deadline, "category" to goal.seed.str("category"), "priority" to goal.seed.str("priority"), "status" to goal.status,
        "autoSaveAmount" to goal.autoSave?.let(::money), "autoSaveFrequency" to goal.frequency, "autoSaveEnabled" to goal.autoSaveEnabled,
        "nextAutoSaveAt" to goal.nextAt?.takeIf { goal.autoSaveEnabled }?.toString(),
    )

    private fun group(b: Book, c: Customer, id: String?): Group =
        b.groups.firstOrNull { g -> g.id == id && g.members.any { it.first == c } } ?: fail(404, "not_found", "No group wallet $id.")

    private fun contributeGroup(s: CoreApiState, c: Customer, b: Book, body: JsonObject): JsonElement {
        val group = group(b, c, body.str("walletId") ?: fail(400, "bad_request", "walletId is required."))
        val paid = debit(s, c, body, "GROUP_CONTRIBUTION", group.name)
        group.contributions += Contribution(c, paid.amount, body.str("note"), paid.receipt, paid.at)
        return json("walletId" to group.id, "receiptNumber" to paid.receipt)
    }

    private fun contributionView(s: CoreApiState, it: Contribution) = json(
        "id" to it.receipt, "contributorName" to it.by.fullName, "amount" to money(it.amount), "currency" to s.currency,
        "note" to it.note, "receiptNumber" to it.receipt, "createdAt" to it.at.toString(),
    )

    private fun groupView(s: CoreApiState, c: Customer, g: Group, details: Boolean) = json(
        "id" to g.id, "name" to g.name, "description" to g.description, "balance" to money(g.balance), "members" to g.members.size,
        "goal" to g.goal, "role" to g.members.first { it.first == c }.second, "currency" to s.currency, "createdAt" to g.createdAt.toString(),
        "memberList" to if (!details) null else JsonArray(g.members.map { (member, role, joined) ->
            val total = g.contributions.filter { it.by == member }.fold(BigDecimal.ZERO.setScale(2)) { sum, it -> sum + it.amount }
            json("name" to member.fullName, "role" to role, "totalContributed" to money(total), "joinedAt" to joined.toString().take(10))
        }),
        "contributions" to if (!details) null else JsonArray(g.contributions.reversed().map { contributionView(s, it) }),
    )

    private fun campaignView(s: CoreApiState, campaign: Campaign) = json(
        "id" to campaign.id, "title" to campaign.seed.str("title"), "description" to campaign.seed.str("description"),
        "targetAmount" to campaign.seed.str("targetAmount"),
        "balance" to money(campaign.contributions.fold(BigDecimal.ZERO) { sum, it -> sum + it.amount }), "currency" to s.currency,
        "startsAt" to campaign.startsAt.toString(), "endsAt" to campaign.endsAt.toString(), "status" to "ACTIVE",
        "recentContributions" to JsonArray(campaign.contributions.reversed().take(3).map { contributionView(s, it) }),
    )

    private fun status(i: Invoice) = when {
        i.paid.signum() == 0 -> "SENT"
        i.paid < i.total -> "PARTIALLY_PAID"
        else -> "PAID"
    }

    private fun invoiceView(s: CoreApiState, i: Invoice) = json(
        "id" to i.id, "invoiceNumber" to i.seed.str("invoiceNumber"), "status" to status(i), "currency" to s.currency,
        "totalAmount" to money(i.total), "amountPaid" to money(i.paid), "balanceAmount" to money(i.total - i.paid),
        "issueDate" to i.issued.toString().take(10), "dueDate" to i.due.toString().take(10), "customerName" to i.owner.fullName,
        "paybillNumber" to i.biller.shortCode, "description" to i.seed.str("description"), "organizationName" to i.biller.name,
        "sentAt" to i.issued.toString(), "lastPaidAt" to i.lastPaidAt?.toString(),
    )
}

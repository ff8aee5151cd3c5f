/*
 * Stand-in for the core API's growth services (part of CoreApiStub): loan offers priced from the
 * products in stubs/data/core-api.json and capped by the customer's wallet inflows, internal loans
 * disbursed into the wallet (top-ups settle the loan they close), external applications, loan
 * repayments allocated fees, interest, then principal, the overdraft account, budgets whose spend
 * is read from the ledger per period, reward points earned on payments and redeemed, and mobile
 * products bought for any number, with the product balances they leave.
 */
package com.garleza.stubs

import java.math.BigDecimal
import java.math.RoundingMode
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.temporal.TemporalAdjusters
import java.util.WeakHashMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/**
 * Routes growth requests by method and path, and returns null for any path it does not serve. Each
 * CoreApiState gets its own Book, built on first use from the customers' seeded budgets. The Book
 * holds the loans, budgets, reward redemptions and product balances, plus one counter that numbers
 * both loan and budget ids. Money moves only through the state's postings, so credit limits,
 * budget spend and earned points are worked out again from those postings on every read rather
 * than stored. Loan applications, repayments and product purchases that carry an idempotency key
 * replay the stored response for the same customer, path and key; budget writes and reward
 * redemptions do not.
 */
internal object CoreApiGrowth {
    private class Loan(
        val id: Long, val owner: Customer, val product: JsonObject, val source: String,
        val amount: BigDecimal, val term: Int, val submittedAt: String,
    ) {
        val ref = "LN-$id"
        var status = if (source == "INTERNAL") "ACTIVE" else "SUBMITTED"
        var principal: BigDecimal = if (source == "INTERNAL") amount else BigDecimal.ZERO
        var interest: BigDecimal = if (source == "INTERNAL") (amount * BigDecimal(product.str("interestRatePercent") ?: "0")).movePointLeft(2).setScale(2, RoundingMode.HALF_UP) else BigDecimal.ZERO
        var fee: BigDecimal = if (source == "INTERNAL") BigDecimal(product.str("feeFlat") ?: "0").setScale(2) else BigDecimal.ZERO
        var closedAt: String? = null
        val total get() = principal + interest + fee
    }

    private class Budget(val id: String, val owner: Customer, var fields: JsonObject)

    private class Book {
        val loans = mutableListOf<Loan>()
        val budgets = mutableListOf<Budget>()
        val redemptions = mutableListOf<Pair<Customer, JsonObject>>()
        /** Product balances by the recipient's msisdn digits and asset type. */
        val assets = LinkedHashMap<String, JsonObject>()
        var sequence = 0L
    }

    /** Kept beside each ledger state, so a reset starts again from the seed. */
    private val books = WeakHashMap<CoreApiState, Book>()
    private fun book(s: CoreApiState) = books.getOrPut(s) {
        Book().also { b ->
            s.customers.forEach { c ->
                c.seed["budgets"]?.jsonArray.orEmpty().forEach { b.budgets += Budget("B-${++b.sequence}", c, it.jsonObject) }
            }
        }
    }

    private fun amountOf(raw: String?) = CoreApiStub.amountOf(raw)

    private fun seedList(s: CoreApiState, name: String) = (s.seed[name] as? JsonArray).orEmpty().map { it.jsonObject }

    /** Answers the growth endpoints, or null when [path] is none of them. */
    fun route(call: StubCall, s: CoreApiState, c: Customer, path: String, segments: List<String>, body: JsonObject): JsonElement? {
        val b = book(s)
        val get = call.method == "GET"
        val post = call.method == "POST"
        val key = call.header("X-Idempotency-Key")?.trim()?.takeIf { it.isNotEmpty() } ?: body.str("idempotencyKey")
        fun once(block: () -> JsonElement): JsonElement {
            val slot = key?.let { "${c.id} $path $it" } ?: return block()
            return s.idempotencyRecords[slot] ?: block().also { s.idempotencyRecords[slot] = it }
        }
        val q = call.query
        return when {
            get && path == "/loans/offers" -> offers(s, b, c)
            get && path == "/loans/me" -> JsonArray(b.loans.filter { it.owner == c }.reversed().map { loanView(s, it) })
            get && path == "/loans/overdraft/me" -> overdraft(s, c)
            post && path == "/loans" -> once { applyLoan(s, b, c, body) }
            post && path == "/loans/external/applications" -> once { applyExternal(s, b, c, body) }
            post && path == "/payments/loan-repayment" -> once { repay(s, b, c, body) }
            get && path == "/budgets" -> JsonArray(budgetsOf(b, c, q["walletId"]).map { budgetView(s, it, q) })
            get && path == "/budgets/summary" -> budgetSummary(s, b, c, q)
            post && path == "/budgets" -> budgetView(s, Budget("B-${++b.sequence}", c, budgetFields(JsonObject(emptyMap()), body, true)).also { b.budgets += it }, q)
            segments.size == 2 && segments[0] == "budgets" -> {
                val budget = b.budgets.firstOrNull { it.id == segments[1] && it.owner == c } ?: fail(404, "not_found", "No such budget.")
                when (call.method) {
                    "PUT" -> budgetView(s, budget.also { it.fields = budgetFields(it.fields, body, false) }, q)
                    "DELETE" -> json("id" to budget.id).also { b.budgets -= budget }
                    else -> null
                }
            }
            get && path == "/rewards/account" -> rewardsAccount(s, b, c)
            get && path == "/rewards/catalog" -> JsonArray(seedList(s, "rewards"))
            get && path == "/rewards/history" -> JsonArray(rewardHistory(s, b, c).take(q["limit"]?.toIntOrNull() ?: 30))
            post && path == "/rewards/redeem" -> redeem(s, b, c, body)
            get && path == "/products/catalog" -> catalog(s, q)
            get && path == "/products/balances" -> JsonArray(b.assets.filterKeys { it.startsWith("${msisdnDigits(c.phoneNumber)}|") }.values.toList())
            post && segments.size == 3 && segments[0] == "products" && segments[2] == "purchase" -> once { purchase(s, b, c, segments[1], body) }
            else -> null
        }
    }

    // ---- loans

    /** Half the wallet inflows of the last 90 days, in steps of 50, less what the open loans owe. */
    private fun creditLimit(s: CoreApiState, b: Book, c: Customer): Pair<BigDecimal, BigDecimal> {
        val since = s.now().minusSeconds(90L * 86400)
        val inflows = s.postings.filter { it.wallet.owner == c && it.incoming && it.at.isAfter(since) && it.type != "LOAN_DISBURSEMENT" }
            .fold(BigDecimal.ZERO) { sum, p -> sum + p.amount }
        val exposure = b.loans.filter { it.owner == c && it.status == "ACTIVE" }.fold(BigDecimal.ZERO) { sum, l -> sum + l.total }
        val limit = inflows.divide(BigDecimal(100), 0, RoundingMode.DOWN).multiply(BigDecimal(50))
        return inflows to (limit - exposure).max(BigDecimal.ZERO).setScale(2)
    }

    private fun offers(s: CoreApiState, b: Book, c: Customer): JsonObject {
        val (inflows, limit) = creditLimit(s, b, c)
        val score = 300 + inflows.divide(BigDecimal(10), 0, RoundingMode.DOWN).toInt().coerceAtMost(550)
        val (tier, tierLabel) = when {
            score >= 600 -> "A" to "Growth tier A"
            score >= 400 -> "B" to "Growth tier B"
            else -> "C" to "Starter"
        }
        val offers = seedList(s, "loanProducts").mapNotNull { p ->
            val max = BigDecimal(p.str("maxAmount") ?: "0").min(limit)
            if (max < BigDecimal(p.str("minAmount") ?: "0")) return@mapNotNull null
            val preview = json(
                "pricingModel" to "FLAT", "interestRatePercent" to p.str("interestRatePercent"),
                "feeFlat" to p.str("feeFlat"), "currency" to s.currency,
            )
            JsonObject(p - "lenderName" + json("maxAmount" to money(max), "pricingPreview" to preview, "tierCode" to tier, "tierLabel" to tierLabel))
        }
        return json(
            "eligible" to offers.isNotEmpty(), "score" to score, "tierCode" to tier, "tierLabel" to tierLabel,
            "reasons" to JsonArray(if (offers.isEmpty()) listOf(JsonPrimitive("Not enough wallet inflows in the last 90 days for a loan.")) else emptyList()),
            "offers" to JsonArray(offers),
        )
    }

    private fun checkTerms(s: CoreApiState, b: Book, c: Customer, product: JsonObject, amount: BigDecimal, term: Int?, topUpOf: Loan? = null) {
        val max = BigDecimal(product.str("maxAmount") ?: "0").min(creditLimit(s, b, c).second + (topUpOf?.total ?: BigDecimal.ZERO))
        if (amount < BigDecimal(product.str("minAmount") ?: "0") || amount > max) {
            fail(400, "amount_out_of_range", "Choose an amount between ${s.currency} ${product.str("minAmount")} and ${s.currency} ${money(max)}.")
        }
        val terms = product["terms"]?.jsonArray.orEmpty().mapNotNull { (it as JsonPrimitive).intOrNull }
        if (term !in terms) fail(400, "invalid_term", "Choose a term of ${terms.joinToString("/")} months.")
    }

    private fun applyLoan(s: CoreApiState, b: Book, c: Customer, body: JsonObject): JsonObject {
        s.checkPin(c, body.str("pin"), body.str("authorizationId"))
        val product = seedList(s, "loanProducts").firstOrNull { it.str("productId") != null && it.str("productId") == body.str("productId") }
            ?: fail(404, "product_not_found", "That loan product is not available.")
        val amount = amountOf(body.str("amount"))
        val topUpOf = if (body.str("topup") == "true") {
            b.loans.firstOrNull { it.owner == c && it.status == "ACTIVE" && it.id.toString() == body.str("loanIdToClose") }
                ?: fail(409, "loan_not_found", "The loan to top up is not active.")
        } else {
            b.loans.firstOrNull { it.owner == c && it.status == "ACTIVE" && it.product == product }
                ?.let { fail(409, "active_loan_exists", "You already have an active ${product.str("productName")}. Repay or top it up instead.") }
        }
        checkTerms(s, b, c, product, amount, body.str("term")?.toIntOrNull(), topUpOf)
        val loan = Loan(++b.sequence, c, product, "INTERNAL", amount, body.str("term")!!.toInt(), s.now().toString())
        val lender = Party(product.str("lenderName") ?: "eMali Growth Wallet")
        var net = amount
        if (topUpOf != null) {
            // The new loan first settles what the closed loan still owes; the rest is paid out.
            if (amount <= topUpOf.total) fail(400, "amount_out_of_range", "A top-up must be more than the ${money(topUpOf.total)} still owed.")
            net -= topUpOf.total
            close(s, topUpOf)
        }
        s.post(s.primaryWallet(c), "LOAN_DISBURSEMENT", true, net, BigDecimal.ZERO, s.nextReceipt(), loan.ref, "Loan disbursement ${loan.ref}", null, lender, s.party(c))
        b.loans += loan
        return json("loanId" to loan.id, "localLoanId" to loan.id, "resourceId" to loan.id, "referenceNumber" to loan.ref, "status" to loan.status, "stage" to "DISBURSED")
    }

    private fun close(s: CoreApiState, loan: Loan) {
        loan.principal = BigDecimal.ZERO.setScale(2); loan.interest = loan.principal; loan.fee = loan.principal
        loan.status = "CLOSED"
        loan.closedAt = s.now().toString()
    }

    private fun applyExternal(s: CoreApiState, b: Book, c: Customer, body: JsonObject): JsonObject {
        s.checkPin(c, body.str("pin"), body.str("authorizationId"))
        val offer = seedList(s, "loanProducts").firstOrNull { it.str("productId") == null && it.str("offerId") == body.str("offerId") }
            ?: fail(404, "offer_not_found", "That partner offer is no longer available.")
        val amount = amountOf(body.str("amount"))
        checkTerms(s, b, c, offer, amount, body.str("termMonths")?.toIntOrNull())
        val loan = Loan(++b.sequence, c, offer, "EXTERNAL", amount, body.str("termMonths")!!.toInt(), s.now().toString())
        b.loans += loan
        return json("applicationId" to loan.id, "status" to loan.status, "externalReference" to loan.ref, "lenderName" to offer.str("lenderName"))
    }

    /** Takes fees first, then interest, then principal; the loan closes when nothing is owed. */
    private fun repay(s: CoreApiState, b: Book, c: Customer, body: JsonObject): JsonObject {
        val loan = b.loans.firstOrNull { it.owner == c && (it.ref == body.str("loanRef") || it.id.toString() == body.str("loanRef")) }
            ?: fail(404, "loan_not_found", "No loan ${body.str("loanRef")} on this account.")
        if (loan.status != "ACTIVE") fail(409, "loan_not_active", "Loan ${loan.ref} has nothing to repay.")
        val amount = amountOf(body.str("amount"))
        if (amount > loan.total) fail(400, "amount_exceeds_outstanding", "Loan ${loan.ref} owes ${s.currency} ${money(loan.total)}; pay at most that.")
        s.checkPin(c, body.str("pin"))
        val wallet = s.wallet(c, body.str("walletId"))
        s.ensureFunds(wallet, amount, "LOAN_REPAYMENT")
        var left = amount
        fun take(owed: BigDecimal) = owed.min(left).also { left -= it }
        loan.fee -= take(loan.fee); loan.interest -= take(loan.interest); loan.principal -= take(loan.principal)
        if (loan.total.signum() == 0) close(s, loan)
        val posting = s.post(
            wallet, "LOAN_REPAYMENT", false, amount, BigDecimal.ZERO, s.nextReceipt(), loan.ref, "Loan repayment ${loan.ref}",
            "Loans", s.party(c, wallet), Party(loan.product.str("lenderName") ?: "eMali Growth Wallet"),
        )
        return json(
            "walletTxnId" to posting.id, "receiptNumber" to posting.receipt, "loanRef" to loan.ref, "amount" to money(amount),
            "currency" to s.currency, "status" to "SUCCESS", "idempotencyKey" to body.str("idempotencyKey"),
            "createdAt" to posting.at.toString(), "customerRef" to c.phoneNumber,
        )
    }

    private fun loanView(s: CoreApiState, l: Loan) = json(
        "loanId" to l.id, "localLoanId" to l.id, "source" to l.source, "status" to l.status,
        "stage" to if (l.source == "INTERNAL") "DISBURSED" else "PARTNER_REVIEW", "openExposure" to (l.status == "ACTIVE"),
        "productId" to l.product.str("productId"), "productName" to l.product.str("productName"),
        "requestedAmount" to money(l.amount), "approvedAmount" to money(l.amount).takeIf { l.source == "INTERNAL" },
        "termMonths" to l.term, "currency" to s.currency, "reference" to l.ref, "submittedAt" to l.submittedAt,
        "disbursedAt" to l.submittedAt.takeIf { l.source == "INTERNAL" }, "closedAt" to l.closedAt,
        "principalOutstanding" to money(l.principal), "interestOutstanding" to money(l.interest), "feeOutstanding" to money(l.fee),
        "penaltyOutstanding" to "0.00", "totalOutstanding" to money(l.total),
    )

    /** The overdraft on the primary wallet: what of the limit a negative balance uses. */
    private fun overdraft(s: CoreApiState, c: Customer): JsonObject {
        val offer = c.overdraftOffer ?: fail(404, "not_found", "No overdraft is offered on this account.")
        val limit = BigDecimal(offer.str("approvedLimit") ?: "0")
        val used = s.primaryWallet(c).balance.negate().max(BigDecimal.ZERO)
        val enrolled = c.overdraftEnrolledAt != null
        return json(
            "accountId" to "OD-${c.id}", "productName" to offer.str("productName"), "status" to if (enrolled) "ACTIVE" else "NOT_ENROLLED",
            "currency" to s.currency, "approvedLimit" to money(limit), "availableLimit" to money(if (enrolled) limit - used else BigDecimal.ZERO),
            "utilizedAmount" to money(used), "outstandingPrincipal" to money(used), "outstandingFees" to "0.00", "outstandingInterest" to "0.00",
            "pricingPlan" to offer["pricingPlan"],
        )
    }

    // ---- budgets

    private val periods = setOf("DAILY", "WEEKLY", "MONTHLY", "YEARLY", "CUSTOM")

    private fun budgetFields(old: JsonObject, body: JsonObject, create: Boolean): JsonObject {
        val merged = JsonObject(old + body.filterValues { it !is JsonNull })
        if (merged.str("category") == null) fail(400, "validation_failed", "Enter a budget category.")
        amountOf(merged.str("limitAmount"))
        val period = (merged.str("period") ?: "MONTHLY").uppercase()
        if (period !in periods) fail(400, "validation_failed", "Period must be one of ${periods.joinToString()}.")
        if (period == "CUSTOM" && (merged.str("startDate") == null || merged.str("endDate") == null)) {
            fail(400, "validation_failed", "A custom period needs a start and an end date.")
        }
        return JsonObject(merged + json("period" to period, "active" to (if (create) true else merged.str("active") != "false")))
    }

    private fun JsonElement.str(): String? = (this as? JsonPrimitive)?.content?.trim()?.takeIf { it.isNotEmpty() && it != "null" }

    private fun budgetsOf(b: Book, c: Customer, walletId: String?) =
        b.budgets.filter { it.owner == c && (walletId == null || it.fields.str("walletId") == null || it.fields.str("walletId") == walletId) }

    /** The days a budget counts: its period up to today, or the asked dates. */
    private fun window(s: CoreApiState, f: JsonObject, q: Map<String, String>): ClosedRange<LocalDate> {
        val today = LocalDate.ofInstant(s.now(), ZoneOffset.UTC)
        val from = q["fromDate"]?.let(LocalDate::parse) ?: when (f.str("period")) {
            "DAILY" -> today
            "WEEKLY" -> today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
            "YEARLY" -> today.withDayOfYear(1)
            "CUSTOM" -> LocalDate.parse(f.str("startDate"))
            else -> today.withDayOfMonth(1)
        }
        val to = q["toDate"]?.let(LocalDate::parse) ?: if (f.str("period") == "CUSTOM") LocalDate.parse(f.str("endDate")) else today
        return from..to
    }

    /** Outgoing payments of the budget's wallets whose spending category (or else type) is the budget's category. */
    private fun spent(s: CoreApiState, budget: Budget, q: Map<String, String>): BigDecimal {
        val days = window(s, budget.fields, q)
        val category = budget.fields.str("category").orEmpty().replace('_', ' ')
        val walletId = budget.fields.str("walletId") ?: q["walletId"]
        return s.postings.filter { p ->
            p.wallet.owner == budget.owner && !p.incoming && (walletId == null || p.wallet.id == walletId || p.wallet.accountNumber == walletId) &&
                LocalDate.ofInstant(p.at, ZoneOffset.UTC) in days &&
                (p.category ?: p.type).replace('_', ' ').equals(category, ignoreCase = true)
        }.fold(BigDecimal.ZERO) { sum, p -> sum + p.amount + p.fee }
    }

    private fun budgetView(s: CoreApiState, budget: Budget, q: Map<String, String>): JsonObject {
        val limit = BigDecimal(budget.fields.str("limitAmount"))
        val spent = spent(s, budget, q)
        val days = window(s, budget.fields, q)
        return JsonObject(
            budget.fields + json(
                "id" to budget.id, "limitAmount" to money(limit), "spentAmount" to money(spent), "remainingAmount" to money(limit - spent),
                "utilizationPercent" to money(spent.multiply(BigDecimal(100)).divide(limit, 2, RoundingMode.HALF_UP)),
                "currency" to s.currency, "startDate" to days.start.toString(), "endDate" to days.endInclusive.toString(),
            ),
        )
    }

    private fun budgetSummary(s: CoreApiState, b: Book, c: Customer, q: Map<String, String>): JsonObject {
        val views = budgetsOf(b, c, q["walletId"]).filter { it.fields["active"]?.let { a -> (a as JsonPrimitive).booleanOrNull } != false }.map { budgetView(s, it, q) }
        fun sum(name: String) = views.fold(BigDecimal.ZERO) { acc, v -> acc + BigDecimal(v.str(name)) }
        val used = views.map { BigDecimal(it.str("utilizationPercent")) }
        return json(
            "totalBudget" to money(sum("limitAmount")), "totalSpent" to money(sum("spentAmount")), "totalRemaining" to money(sum("remainingAmount")),
            "budgetCount" to views.size, "warningCount" to used.count { it >= BigDecimal(80) && it <= BigDecimal(100) },
            "overBudgetCount" to used.count { it > BigDecimal(100) }, "currency" to s.currency,
        )
    }

    // ---- rewards

    /** One point per whole 10 of each payment out of the customer's wallets (loan repayments earn none). */
    private fun earned(s: CoreApiState, c: Customer) = s.postings
        .filter { it.wallet.owner == c && !it.incoming && it.type != "LOAN_REPAYMENT" }
        .map { it to it.amount.divide(BigDecimal.TEN, 0, RoundingMode.DOWN).toInt() }
        .filter { it.second > 0 }

    private fun rewardsAccount(s: CoreApiState, b: Book, c: Customer): JsonObject {
        val lifetime = earned(s, c).sumOf { it.second }
        val redeemed = -b.redemptions.filter { it.first == c }.sumOf { it.second.str("points")!!.toInt() }
        val (tier, next) = when {
            lifetime >= 1000 -> "GOLD" to null
            lifetime >= 250 -> "SILVER" to 1000
            else -> "BRONZE" to 250
        }
        return json(
            "availablePoints" to lifetime - redeemed, "lifetimeEarned" to lifetime, "lifetimeRedeemed" to redeemed,
            "tier" to tier, "pointsToNextTier" to next?.minus(lifetime),
        )
    }

    private fun rewardHistory(s: CoreApiState, b: Book, c: Customer): List<JsonObject> =
        (earned(s, c).map { (p, points) -> p.at.toString() to json("type" to "EARN", "description" to "Points for ${p.description ?: p.type}", "points" to points, "reference" to p.receipt) } +
            b.redemptions.filter { it.first == c }.map { (_, r) -> r.str("occurredAt")!! to r })
            .sortedByDescending { it.first }.map { (at, row) -> JsonObject(row + json("occurredAt" to at)) }

    /** Spends the item's points; an item with a cash value credits it to the primary wallet. */
    private fun redeem(s: CoreApiState, b: Book, c: Customer, body: JsonObject): JsonObject {
        val item = seedList(s, "rewards").firstOrNull { it.str("id") == body.str("productId") && it.str("active") != "false" }
            ?: fail(404, "reward_not_found", "That reward is not available.")
        val cost = item.str("pointsCost")!!.toInt()
        if (body.str("points") != null && body.str("points") != cost.toString()) fail(409, "points_mismatch", "This reward now costs $cost points.")
        val available = rewardsAccount(s, b, c).str("availablePoints")!!.toInt()
        if (available < cost) fail(409, "insufficient_points", "You need $cost points; you have $available.")
        val receipt = s.nextReceipt()
        item.str("cashValue")?.let { cash ->
            s.post(s.primaryWallet(c), "REWARD_REDEMPTION", true, BigDecimal(cash).setScale(2), BigDecimal.ZERO, receipt, body.str("reference"),
                "Reward: ${item.str("name")}", null, Party("eMali Rewards"), s.party(c))
        }
        b.redemptions += c to json(
            "type" to "REDEEM", "description" to "Redeemed ${item.str("name")}", "points" to -cost,
            "reference" to (body.str("reference") ?: receipt), "occurredAt" to s.now().toString(),
        )
        return json("rewardName" to item.str("name"), "redeemedPoints" to cost, "remainingPoints" to available - cost, "reference" to (body.str("reference") ?: receipt))
    }

    // ---- mobile products

    private fun catalog(s: CoreApiState, q: Map<String, String>): JsonObject {
        val dealt = seedList(s, "deals").filter { (it.str("daysLeft")?.toLong() ?: 1) > 0 }.mapNotNull { it.str("productId") }.toSet()
        val rows = seedList(s, "products")
            .filter { q["category"] == null || it.str("category").equals(q["category"], ignoreCase = true) }
            .filter { p -> q["search"]?.let { p.str("name").orEmpty().contains(it, ignoreCase = true) } ?: true }
            .map { JsonObject(it + json("status" to "ACTIVE", "hasHotDeal" to (it.str("id") in dealt), "hotDealStatus" to "LIVE".takeIf { _ -> it.str("id") in dealt })) }
        return json("content" to JsonArray(rows), "totalElements" to rows.size)
    }

    private fun purchase(s: CoreApiState, b: Book, c: Customer, productId: String, body: JsonObject): JsonObject {
        val product = seedList(s, "products").firstOrNull { it.str("id") == productId || it.str("code") == productId }
            ?: fail(404, "product_not_found", "No product $productId.")
        val amount = amountOf(body.str("amount"))
        val min = BigDecimal(product.str("minAmount") ?: "0")
        val max = BigDecimal(product.str("maxAmount") ?: amount.toPlainString())
        if (amount < min || amount > max) fail(400, "amount_out_of_range", "${product.str("name")} costs between ${s.currency} ${money(min)} and ${s.currency} ${money(max)}.")
        val msisdn = msisdnDigits(body.str("recipientPhoneNumber") ?: body.str("accountNumber") ?: c.phoneNumber)
            ?: fail(400, "invalid_msisdn", "Enter an Eswatini mobile number.")
        s.checkPin(c, body.str("pin"))
        val wallet = s.wallet(c, body.str("walletId"))
        s.ensureFunds(wallet, amount, product.str("category") ?: "PRODUCT")
        val code = body.str("billerCode") ?: product.str("providerCode")
        val provider = s.organizations.firstOrNull { it.shortCode.equals(code, true) || it.id.toString() == code }
            ?: s.organizations.first { it.category == "AIRTIME" }
        val posting = s.post(
            wallet, product.str("category") ?: "PRODUCT", false, amount, BigDecimal.ZERO, s.nextReceipt(), body.str("reference"),
            body.str("description") ?: "${product.str("name")} for +$msisdn", body.str("spendingCategory"), s.party(c, wallet),
            Party(provider.name, msisdn = "+$msisdn", shortcode = provider.shortCode),
        )
        provider.balance += amount
        // Fixed bundles give their units; others give units in proportion to the amount.
        val units = product.str("units")?.let(::BigDecimal) ?: amount * BigDecimal(product.str("unitsPerAmount") ?: "1")
        val slot = "$msisdn|${product.str("assetType")}"
        val held = b.assets[slot]?.str("balance")?.let(::BigDecimal) ?: BigDecimal.ZERO
        b.assets[slot] = json(
            "id" to slot, "assetType" to product.str("assetType"), "label" to product.str("assetLabel"), "unit" to product.str("unit"),
            "balance" to (held + units).stripTrailingZeros().toPlainString(), "currency" to s.currency, "lastProductName" to product.str("name"),
            "expiresAt" to s.now().plusSeconds(30L * 86400).toString(),
        )
        return json(
            "productId" to product.str("id"), "productCode" to product.str("code"), "productName" to product.str("name"),
            "transactionId" to posting.id, "amount" to money(amount), "currency" to s.currency,
            "reference" to posting.receipt, "status" to "SUCCESS", "createdAt" to posting.at.toString(),
        )
    }
}

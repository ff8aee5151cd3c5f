/*
 * Stand-in for the core API (https://api.test.platform.example/api/v1), the server CoreApiClient,
 * PublicOnboardingApiClient and the audit uploader call. Answers raw JSON in the field names of the app's api views (…View.kt),
 * computed from CoreApiState; bearer tokens are the sign-in stand-in's unsigned JWTs.
 */
package com.garleza.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import java.io.File
import java.math.BigDecimal
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.longOrNull

object CoreApiStub : HttpHandler {
    private const val BASE = "/api/v1"

    /** Added to the clock of quotes and QR requests, so a test can let them expire. */
    @Volatile
    var clockShift: Duration = Duration.ZERO

    private var state = load()

    /** Events received by POST /api/v1/audit/ui/batch, oldest first. */
    val auditEvents: List<JsonElement> get() = synchronized(this) { state.auditEvents.toList() }

    /** The push tokens a customer's phone handed in: for notifications, and each approval device's. */
    fun pushTokens(username: String): Pair<Set<String>, List<String?>> = synchronized(this) {
        val profile = state.customers.single { it.username == username }.profile
        profile.pushTokens.toSet() to profile.approvalDevices.map { JsonObject(it).str("pushToken") }
    }

    /** A passkey the sign-in service registered for [username]; the profile's security lists it. */
    fun registerPasskey(username: String, id: String, label: String) = synchronized(this) {
        state.customers.single { it.username == username }.profile.passkeys
            .add(json("id" to id, "label" to label, "createdAt" to state.now().toString()).toMutableMap())
    }

    /** Back to the seed in stubs/data/core-api.json. */
    fun reset() = synchronized(this) {
        clockShift = Duration.ZERO
        state = load()
    }

    private fun load() = CoreApiState(
        Json.parseToJsonElement(File(StubServers.stubsDir, "data/core-api.json").readText()).jsonObject,
    ) { Instant.now().plus(clockShift) }

    override fun handle(exchange: HttpExchange) {
        val call = StubCall(exchange)
        val (status, body) = try {
            synchronized(this) { CoreApiActivity.file(call, state)?.let { throw it }; 200 to route(call, state) }
        } catch (refusal: StubFailure) {
            refusal.status to refusal.body
        } catch (pdf: StubPdf) {
            return pdf.send(call)
        }
        call.reply(status, body)
    }

    private fun route(call: StubCall, s: CoreApiState): JsonElement {
        if (!call.path.startsWith("$BASE/")) fail(404, "not_found", "No such endpoint: ${call.path}")
        val path = call.path.removePrefix(BASE).trimEnd('/')
        if (path.startsWith("/public/onboarding/") && call.method == "POST") return onboarding(call, s, path.removePrefix("/public/onboarding/"))
        val c = authenticate(call, s)
        val q = call.query
        val body = call.json as? JsonObject ?: JsonObject(emptyMap())
        val get = call.method == "GET"
        val post = call.method == "POST"
        val segments = path.trim('/').split('/').map { URLDecoder.decode(it, StandardCharsets.UTF_8) }
        val key = call.header("X-Idempotency-Key")?.trim()?.takeIf { it.isNotEmpty() } ?: body.str("idempotencyKey")
        // The first answer to a key is the answer to every repeat of it, so nothing moves twice.
        fun once(block: () -> JsonElement): JsonElement {
            if (key == null) return block()
            val slot = "${c.id} $path $key"
            return s.idempotencyRecords[slot] ?: block().also { s.idempotencyRecords[slot] = it }
        }
        return when {
            get && path == "/wallets/me" -> walletView(s.primaryWallet(c))
            get && path == "/wallets/me/balance" -> balanceView(s, s.primaryWallet(c))
            get && path == "/wallets/me/dashboard" -> dashboard(s, c, q["limit"]?.toIntOrNull() ?: 10)
            get && path in setOf("/wallets/portfolio-summary", "/wallets/me/summary") -> portfolio(s, c)
            get && path == "/wallets" -> JsonArray(s.walletsOf(c).map(::walletSummary))
            get && path == "/wallets/transactions" ->
                JsonArray(history(s, c, q["walletId"], q["limit"]?.toIntOrNull() ?: 25).map(::transactionView))
            get && segments.size == 2 && segments[0] == "wallets" -> walletView(s.wallet(c, segments[1]))
            post && path == "/wallets" -> walletView(createWallet(s, c, body))
            post && path == "/wallet/topup" -> once { topUp(s, c, body) }
            post && path == "/wallets/transfer" -> once { walletTransfer(s, c, body) }
            get && segments.size == 2 && segments[0] == "transactions" -> details(s, c, segments[1])
            get && path == "/transfers/quote" -> transferQuote(s, c, q)
            get && path == "/transfers/resolve" -> recipientView(s, q["recipient"])
            get && path == "/customers/resolve" -> recipientView(s, q["phoneNumber"])
            post && path == "/transfers" -> {
                if (key == null) fail(400, "idempotency_key_required", "X-Idempotency-Key is required.")
                once { sendMoney(s, c, body) }
            }
            get && path == "/beneficiaries" -> beneficiaries(s, c)
            get && path in setOf("/billers/favorites", "/payments/billers/favorites") -> favoriteBillers(s, c)
            get && path == "/organizations" -> organizations(s, q)
            post && path == "/payments/biller/quote" -> once { quoteView(billQuote(s, c, body)) }
            post && path == "/payments/biller" -> once { payBill(s, c, body) }
            get && path == "/payments/merchants/resolve" -> resolveMerchant(s, q["identifier"])
            post && path == "/payments/merchant/quote" -> once { quoteView(merchantQuote(s, c, body)) }
            post && path == "/payments/merchant" -> once { payMerchant(s, c, body) }
            post && path == "/payments/airtime" -> once { payAirtime(s, c, body) }
            post && path == "/qr/request" -> qrView(s, createQr(s, c, body))
            get && path == "/qr/payee" -> payeeView(s.primaryWallet(c))
            post && path == "/qr/resolve" -> resolveQr(s, body.str("payload"))
            post && path == "/qr/pay" -> payQr(s, c, body)
            get && path == "/qr/requests" -> paged(
                s.qrRequests.filter { it.owner == c }.reversed().map { qrView(s, it) }
                    .filter { q["status"] == null || it.jsonObject.str("status").equals(q["status"], ignoreCase = true) },
                q,
            )
            get && path in setOf("/customers/me", "/customers/onboarding/me") -> profileView(c)
            get && path == "/profile/security" -> securityView(c)
            post && path == "/profile/security/overdraft/enroll" -> {
                if (c.overdraftOffer == null) fail(409, "overdraft_not_available", "No overdraft is offered on this account.")
                if (c.overdraftEnrolledAt == null) c.overdraftEnrolledAt = s.now()
                securityView(c)
            }
            get && path == "/notifications/me" -> paged(notifications(s, c), q)
            post && segments.size == 3 && segments[0] == "notifications" && segments[2] == "read" -> {
                val id = segments[1]
                if (notifications(s, c).none { it.jsonObject.str("id") == id }) fail(404, "not_found", "No such notification.")
                s.readNotifications += "${c.id}/$id"
                json("id" to id, "read" to true)
            }
            get && path == "/payments/reminders" -> JsonArray(
                (c.seed["reminders"] as? JsonArray).orEmpty().map { it.jsonObject }.map { r ->
                    json(
                        "id" to r.str("id"), "title" to r.str("title"), "description" to r.str("description"),
                        "amount" to r.str("amount"), "currency" to s.currency, "status" to "PENDING",
                        "dueAt" to s.now().plus(Duration.ofDays(r.str("dueInDays")?.toLong() ?: 0)).toString(),
                    )
                },
            )
            get && path == "/products/deals" -> deals(s, q)
            post && path == "/audit/ui/batch" -> {
                val events = call.json as? JsonArray ?: fail(400, "bad_request", "Expected a JSON array of events.")
                s.auditEvents.addAll(events)
                json("accepted" to events.size)
            }
            else -> CoreApiActivity.route(s, c, call.method, path, segments, q, body)
                ?: CoreApiProfile.route(call, s, c, path, segments, body)
                ?: CoreApiBusiness.route(call, s, c, path, segments, body)
                ?: CoreApiOperations.route(call, s, c, path, body)
                ?: CoreApiAirtimeAndBanks.route(call, s, c, path, segments, body)
                ?: CoreApiGrowth.route(call, s, c, path, segments, body)
                ?: CoreApiSavings.route(s, c, call.method, path, segments, q, body)
                ?: CoreApiAgents.route(call, s, c, path, q, body)
                ?: fail(404, "not_found", "No such endpoint: ${call.method} $path")
        }
    }

    /**
     * Public onboarding, with no bearer: files are uploaded first and named by their url in a
     * customer registration or linked to an organization registration afterwards.
     */
    private fun onboarding(call: StubCall, s: CoreApiState, path: String): JsonElement {
        if (path == "documents") {
            val bytes = call.exchange.requestBody.use { it.readBytes() }
            val type = call.query["documentType"]?.trim().orEmpty()
            if (type.isEmpty() || bytes.isEmpty()) fail(400, "validation_failed", "A document type and a non-empty file are required.")
            val url = "https://api.test.platform.example$BASE/public/onboarding/documents/DOC-${s.onboardingUploads.size + 1}"
            return json(
                "documentType" to type, "documentUrl" to url, "filename" to call.query["filename"], "fileSize" to bytes.size,
                "contentType" to call.header("Content-Type"), "documentNumber" to call.query["documentNumber"],
            ).also { s.onboardingUploads[url] = it }
        }
        val body = call.json as? JsonObject ?: fail(400, "bad_request", "Expected a JSON object.")
        fun required(vararg names: String) = names.forEach {
            body.str(it) ?: fail(400, "validation_failed", "${names.joinToString(", ")} are required; $it is missing.")
        }
        fun upload(link: JsonElement) = link.jsonObject.str("documentUrl")?.let(s.onboardingUploads::get)
            ?: fail(400, "validation_failed", "The document ${link.jsonObject.str("documentUrl")} was not uploaded.")
        fun taken(field: String, value: String) = s.registrations.values.any { it.str(field).equals(value, ignoreCase = true) }
        val segments = path.split('/')
        val reference = "REG-${s.registrations.size + 1001}"
        return when {
            path == "customers" -> {
                required("fullName", "phoneNumber", "email")
                val digits = msisdnDigits(body.str("phoneNumber"))
                    ?: fail(400, "validation_failed", "The phone number must be an Eswatini mobile number.")
                if (s.customerByPhone(digits) != null || taken("phoneNumber", "+$digits")) {
                    fail(409, "phone_already_registered", "This phone number is already registered.")
                }
                val documents = (body["documents"] as? JsonArray).orEmpty().map { upload(it) + json("status" to "PENDING") }
                val registration = json(
                    "customerId" to reference, "status" to "PENDING_REVIEW", "kycStatus" to "PENDING", "fullName" to body.str("fullName"),
                    "phoneNumber" to "+$digits", "email" to body.str("email"), "gender" to body.str("gender"),
                    "wealthSource" to body.str("wealthSource"), "registrationChannel" to body.str("registrationChannel"),
                    "createdAt" to s.now(),
                )
                s.registrations[reference] = registration
                json("registration" to registration, "documents" to JsonArray(documents.map(::JsonObject)))
            }
            path == "organizations" -> {
                required("organizationName", "adminFullName", "adminEmail", "adminPhone")
                val contactPhone = body.str("contactPhone")
                if (contactPhone != null && !Regex("^(\\+?268)?[1-9][0-9]{7}$").matches(contactPhone)) {
                    fail(400, "validation_failed", "The contact phone must be an Eswatini phone number.")
                }
                val adminDigits = msisdnDigits(body.str("adminPhone"))
                    ?: fail(400, "validation_failed", "The admin phone must be an Eswatini mobile number.")
                val name = body.str("organizationName")!!
                if (s.organizations.any { it.name.equals(name, ignoreCase = true) } || taken("organizationName", name)) {
                    fail(409, "organization_already_registered", "An organization named $name is already registered.")
                }
                json(
                    "id" to reference, "organizationName" to name, "status" to "SUBMITTED", "preferredShortCode" to body.str("preferredShortCode"),
                    "requestedServices" to body["requestedServices"], "contactEmail" to body.str("contactEmail"), "contactPhone" to contactPhone,
                    "adminEmail" to body.str("adminEmail"), "adminPhone" to "+$adminDigits", "createdAt" to s.now(),
                ).also { s.registrations[reference] = it }
            }
            segments.size == 3 && segments[0] == "organizations" && segments[2] == "documents" -> {
                val registration = s.registrations[segments[1]]?.takeIf { it.str("organizationName") != null }
                    ?: fail(404, "not_found", "No organization registration ${segments[1]}.")
                required("documentType", "documentUrl")
                val file = upload(body)
                val count = (registration["documents"] as? JsonArray)?.size ?: 0
                val document = json(
                    "id" to "${segments[1]}-D${count + 1}", "registrationId" to segments[1], "documentType" to body.str("documentType"),
                    "status" to "UPLOADED", "filename" to file.str("filename"), "fileSize" to file["fileSize"],
                    "contentType" to file.str("contentType"), "documentNumber" to body.str("documentNumber"),
                    "expiryDate" to body.str("expiryDate"), "createdAt" to s.now(),
                )
                s.registrations[segments[1]] = JsonObject(registration + ("documents" to JsonArray((registration["documents"] as? JsonArray).orEmpty() + document)))
                document
            }
            else -> fail(404, "not_found", "No such endpoint: POST /public/onboarding/$path")
        }
    }

    /** The customer a token names by sub, preferred_username, phone_number or email. */
    private fun authenticate(call: StubCall, s: CoreApiState): Customer {
        val claims = StubJwt.claims(call.bearer) ?: fail(401, "invalid_token", "Authentication required.")
        val exp = (claims["exp"] as? JsonPrimitive)?.longOrNull
        if (exp != null && exp <= Instant.now().epochSecond) fail(401, "invalid_token", "Token expired.")
        val names = listOf("sub", "preferred_username", "phone_number", "email").mapNotNull { claims.str(it) }
        return s.customers.firstOrNull { c ->
            names.any { it == c.sub || it.equals(c.username, ignoreCase = true) || it.equals(c.seed.str("email"), ignoreCase = true) } ||
                names.any { s.customerByPhone(it) == c }
        } ?: fail(401, "invalid_token", "The token names no customer.")
    }

    internal fun amountOf(raw: String?): BigDecimal {
        val amount = raw?.replace(",", "")?.toBigDecimalOrNull()
        if (amount == null || amount.signum() <= 0 || amount.scale() > 2) {
            fail(400, "invalid_amount", "Enter an amount greater than zero with at most two decimals.")
        }
        return amount.setScale(2)
    }

    // ---- wallets and history

    private fun createWallet(s: CoreApiState, c: Customer, body: JsonObject): Wallet {
        val name = body.str("name") ?: fail(400, "invalid_wallet", "Give the wallet a name.")
        val id = ((s.wallets.maxOfOrNull { it.id.toLongOrNull() ?: 0 } ?: 7000) + 1).toString()
        return Wallet(
            id, c, "268" + id.padStart(7, '0'), name, body.str("description"), body.str("accountType") ?: "SAVINGS",
            s.walletsOf(c).size + 1, BigDecimal.ZERO.setScale(2),
        ).also { s.wallets += it }
    }

    private fun topUp(s: CoreApiState, c: Customer, body: JsonObject): JsonElement {
        val wallet = s.wallet(c, body.str("walletId"))
        val external = Party("Card top-up")
        return transactionView(
            s.post(
                wallet, "TOPUP", true, amountOf(body.str("amount")), BigDecimal.ZERO, s.nextReceipt(), body.str("reference"),
                body.str("description") ?: "Wallet top up", null, external, s.party(c, wallet),
            ),
        )
    }

    private fun walletTransfer(s: CoreApiState, c: Customer, body: JsonObject): JsonElement {
        val from = s.wallet(c, body.str("fromWalletId") ?: fail(400, "bad_request", "fromWalletId is required."))
        val to = s.wallet(c, body.str("toWalletId") ?: fail(400, "bad_request", "toWalletId is required."))
        if (from == to) fail(400, "same_wallet", "Choose two different wallets.")
        val amount = amountOf(body.str("amount"))
        s.ensureFunds(from, amount, "WALLET_TRANSFER")
        val receipt = s.nextReceipt()
        val description = body.str("description") ?: "Transfer to ${to.name}"
        val out = s.post(from, "WALLET_TRANSFER", false, amount, BigDecimal.ZERO, receipt, body.str("reference"), description, null, s.party(c, from), s.party(c, to))
        s.post(to, "WALLET_TRANSFER", true, amount, BigDecimal.ZERO, receipt, body.str("reference"), description, null, s.party(c, from), s.party(c, to))
        return transactionView(out)
    }

    private fun history(s: CoreApiState, c: Customer, walletId: String?, limit: Int): List<Posting> {
        val wallets = if (walletId == null) s.walletsOf(c) else listOf(s.wallet(c, walletId))
        return s.postings.filter { it.wallet in wallets }.sortedByDescending { it.at }.take(limit.coerceIn(1, 200))
    }

    private fun dashboard(s: CoreApiState, c: Customer, limit: Int) = json(
        "wallet" to walletView(s.primaryWallet(c)), "balance" to balanceView(s, s.primaryWallet(c)),
        "transactions" to JsonArray(history(s, c, null, limit.coerceIn(1, 50)).map(::transactionView)),
        "wallets" to JsonArray(s.walletsOf(c).map(::walletSummary)), "portfolioSummary" to portfolio(s, c),
    )

    /** Balances over all wallets; money in and out this month, moves between own wallets left out. */
    private fun portfolio(s: CoreApiState, c: Customer): JsonObject {
        val today = LocalDate.ofInstant(s.now(), ZoneOffset.UTC)
        val from = today.withDayOfMonth(1)
        val month = history(s, c, null, Int.MAX_VALUE)
            .filter { it.type != "WALLET_TRANSFER" && !LocalDate.ofInstant(it.at, ZoneOffset.UTC).isBefore(from) }
        return json(
            "totalBalance" to money(s.walletsOf(c).sumOf { it.balance }),
            "activeWallets" to s.walletsOf(c).size.toString(), "currency" to s.currency,
            "moneyIn" to money(month.filter { it.incoming }.sumOf { it.amount }),
            "moneyOut" to money(month.filter { !it.incoming }.sumOf { it.amount + it.fee }),
            "fromDate" to from.toString(), "toDate" to today.toString(),
        )
    }

    private fun details(s: CoreApiState, c: Customer, receipt: String): JsonObject {
        val posting = s.postings.filter { (it.receipt == receipt || it.id == receipt) && it.wallet.owner == c }.minByOrNull { it.incoming }
            ?: fail(404, "not_found", "No transaction $receipt on this account.")
        return json(
            "id" to posting.id, "receiptNumber" to posting.receipt, "transactionType" to posting.type,
            "status" to "COMPLETED", "amount" to money(posting.amount), "fee" to money(posting.fee),
            "totalAmount" to money(posting.amount + posting.fee), "currency" to s.currency,
            "fromAccount" to posting.payer.account, "toAccount" to posting.payee.account,
            "senderMsisdn" to posting.payer.msisdn, "recipientMsisdn" to posting.payee.msisdn,
            "payerName" to posting.payer.name, "payeeName" to posting.payee.name,
            "payeeShortcode" to posting.payee.shortcode, "payeeTill" to posting.payee.till,
            "reference" to posting.reference, "description" to posting.description, "channel" to "MOBILE_APP",
            "createdAt" to posting.at.toString(), "completedAt" to posting.at.toString(),
            "balanceBefore" to money(posting.balanceBefore), "balanceAfter" to money(posting.balanceAfter),
            "spendingCategory" to posting.category,
        )
    }

    // ---- send money

    private fun transferQuote(s: CoreApiState, c: Customer, q: Map<String, String>): JsonObject {
        q["walletId"]?.let { s.wallet(c, it) }
        val amount = amountOf(q["amount"])
        val fee = s.fees("P2P", amount).first
        return json(
            "amount" to money(amount), "fee" to money(fee), "totalDebit" to money(amount + fee),
            "currency" to s.currency,
        )
    }

    private fun recipientView(s: CoreApiState, raw: String?): JsonObject {
        val recipient = s.customerByPhone(raw) ?: fail(404, "recipient_not_found", "No customer is registered with that number.")
        return json(
            "recipient" to recipient.phoneNumber, "displayName" to recipient.fullName,
            "fullName" to recipient.fullName, "phoneNumber" to recipient.phoneNumber,
            "accountNumber" to s.primaryWallet(recipient).accountNumber, "currency" to s.currency,
        )
    }

    private fun sendMoney(s: CoreApiState, c: Customer, body: JsonObject): JsonElement {
        val from = s.wallet(c, body.str("walletId"))
        val recipient = s.customerByPhone(body.str("recipient"))
            ?: fail(404, "recipient_not_found", "No customer is registered with that number.")
        if (recipient == c) fail(400, "invalid_recipient", "You cannot send money to your own number.")
        val amount = amountOf(body.str("amount"))
        s.checkPin(c, body.str("pin"))
        val fee = s.fees("P2P", amount).first
        s.ensureFunds(from, amount + fee, "P2P_TRANSFER")
        val receipt = s.nextReceipt()
        val to = s.primaryWallet(recipient)
        val description = body.str("description") ?: "Send money"
        val out = s.post(from, "TRANSFER", false, amount, fee, receipt, body.str("reference"), description, null, s.party(c, from), s.party(recipient, to))
        s.post(to, "TRANSFER", true, amount, BigDecimal.ZERO, receipt, body.str("reference"), description, null, s.party(c, from), s.party(recipient, to))
        return transactionView(out)
    }

    private fun beneficiaries(s: CoreApiState, c: Customer) = JsonArray(
        s.postings.filter { it.wallet.owner == c && !it.incoming && it.type == "TRANSFER" && it.payee.msisdn != null }
            .groupBy { it.payee.msisdn!! }
            .map { (msisdn, sent) ->
                json(
                    "id" to msisdnDigits(msisdn), "mobileNumber" to msisdn, "name" to sent.last().payee.name,
                    "createdAt" to sent.minOf { it.at }.toString(), "usageCount" to sent.size.toString(),
                    "lastUsed" to sent.maxOf { it.at }.toString(),
                )
            },
    )

    // ---- bills and billers

    private fun orgView(org: Organization) = json(
        "id" to org.id, "name" to org.name, "shortCode" to org.shortCode, "shortname" to org.shortCode,
        "code" to org.shortCode, "type" to org.seed.str("type"), "category" to org.category, "active" to true,
        "canReceivePayments" to (org.category != "MERCHANT"), "contactPhone" to org.seed.str("contactPhone"),
        "contactEmail" to org.seed.str("contactEmail"),
    )

    private fun organizations(s: CoreApiState, q: Map<String, String>): JsonObject {
        val search = q["search"]?.lowercase()
        val matches = s.organizations.filter { org ->
            (q["type"] == null || org.seed.str("type").equals(q["type"], ignoreCase = true)) &&
                (search == null || "${org.name} ${org.shortCode}".lowercase().contains(search))
        }
        return paged(matches.map(::orgView), q)
    }

    private fun favoriteBillers(s: CoreApiState, c: Customer) = JsonArray(
        s.postings.filter { it.wallet.owner == c && !it.incoming && it.type == "BILL_PAYMENT" && it.payee.shortcode != null }
            .groupBy { it.payee.shortcode + ":" + it.payee.account.orEmpty() }
            .map { (id, paid) ->
                json(
                    "id" to id, "billerCode" to paid.last().payee.shortcode,
                    "accountNumber" to paid.last().payee.account, "billerName" to paid.last().payee.name,
                    "paymentType" to "BILL", "createdAt" to paid.minOf { it.at }.toString(),
                    "paymentCount" to paid.size.toString(),
                    "lastPaymentAmount" to money(paid.maxBy { it.at }.amount),
                    "lastPaymentDate" to paid.maxOf { it.at }.toString(),
                    "totalPaid" to money(paid.sumOf { it.amount }), "hasRecurring" to "false",
                )
            },
    )

    private fun biller(s: CoreApiState, body: JsonObject): Organization {
        val id = body.str("organizationId")?.toIntOrNull()
        val code = body.str("billerCode")
        return s.organizations.firstOrNull { it.category != "MERCHANT" && (it.id == id || it.shortCode.equals(code, ignoreCase = true)) }
            ?: fail(404, "biller_not_found", "No biller ${code ?: id}.")
    }

    private fun billTarget(s: CoreApiState, body: JsonObject): Pair<Organization, String> {
        val biller = biller(s, body)
        val account = body.str("accountNumber") ?: fail(400, "invalid_account", "Enter the account number for ${biller.name}.")
        return biller to "BILLER|${biller.shortCode}|$account"
    }

    private fun billQuote(s: CoreApiState, c: Customer, body: JsonObject): Quote {
        val (_, target) = billTarget(s, body)
        return s.quote(c, "BILL_PAYMENT", "BILL", s.wallet(c, body.str("walletId")), target, amountOf(body.str("amount")))
    }

    private fun payBill(s: CoreApiState, c: Customer, body: JsonObject): JsonObject {
        val (biller, target) = billTarget(s, body)
        val wallet = s.wallet(c, body.str("walletId"))
        val quote = s.redeem(c, body.str("feeQuoteId"), body.str("feeQuoteFingerprint"), wallet, target, amountOf(body.str("amount")))
        s.checkPin(c, body.str("pin"), body.str("authorizationId"))
        val payee = Party(biller.name, shortcode = biller.shortCode, account = body.str("accountNumber"))
        return settle(s, c, quote, "BILL_PAYMENT", payee, biller, body, "Bill payment to ${biller.name}")
    }

    /** Debits the quote's total, credits the payee organization its net, and spends the quote. */
    private fun settle(
        s: CoreApiState, c: Customer, quote: Quote, type: String, payee: Party, org: Organization, body: JsonObject, description: String,
    ): JsonObject {
        s.ensureFunds(quote.wallet, quote.principal + quote.payerFee, type)
        val posting = s.post(
            quote.wallet, type, false, quote.principal, quote.payerFee, s.nextReceipt(), body.str("reference"), description,
            body.str("spendingCategory"), s.party(c, quote.wallet), payee,
        )
        org.balance += quote.principal - quote.payeeFee
        quote.used = true
        return paymentResult(s, posting, quote.payeeFee, quote)
    }

    private fun paymentResult(s: CoreApiState, posting: Posting, payeeFee: BigDecimal, quote: Quote?) = json(
        "transactionId" to posting.id, "status" to "COMPLETED", "amount" to money(posting.amount),
        "fee" to money(posting.fee), "payeeFee" to money(payeeFee),
        "totalAmount" to money(posting.amount + posting.fee), "netAmount" to money(posting.amount - payeeFee),
        "feeQuoteId" to quote?.id, "feeQuoteFingerprint" to quote?.fingerprint, "currency" to s.currency,
        "reference" to posting.reference, "receiptNumber" to posting.receipt, "message" to "Payment completed.",
    )

    private fun quoteView(quote: Quote) = json(
        "quoteId" to quote.id, "quoteFingerprint" to quote.fingerprint, "flowType" to quote.flow,
        "destinationType" to quote.target.substringBefore('|'), "principal" to money(quote.principal),
        "payerFee" to money(quote.payerFee), "payeeFee" to money(quote.payeeFee),
        "totalDebit" to money(quote.principal + quote.payerFee),
        "netCredit" to money(quote.principal - quote.payeeFee), "currency" to state.currency,
        "feeBearer" to quote.bearer, "valueTime" to quote.valueTime.toString(),
        "expiresAt" to quote.expiresAt.toString(),
    )

    // ---- merchants and airtime

    private fun merchantUnit(s: CoreApiState, identifier: String?): MerchantUnit? = identifier?.let { id ->
        s.units.firstOrNull { it.tillNumber == id || it.unitCode.equals(id, ignoreCase = true) }
            ?: s.units.firstOrNull { it.org.shortCode.equals(id, ignoreCase = true) }
    }

    private fun merchantMatch(unit: MerchantUnit) = json(
        "organizationId" to unit.org.id.toString(), "organizationName" to unit.org.name,
        "organizationShortCode" to unit.org.shortCode, "unitId" to unit.id, "unitName" to unit.name,
        "unitCode" to unit.unitCode, "tillNumber" to unit.tillNumber, "status" to "ACTIVE", "active" to true,
    )

    private fun resolveMerchant(s: CoreApiState, identifier: String?): JsonObject {
        val unit = merchantUnit(s, identifier) ?: fail(404, "merchant_not_found", "No merchant matches $identifier.")
        return json(
            "status" to "RESOLVED", "resolutionStatus" to "EXACT", "tillNumber" to unit.tillNumber,
            "unitCode" to unit.unitCode, "organizationShortCode" to unit.org.shortCode, "merchantName" to unit.name,
            "match" to merchantMatch(unit),
            "candidates" to JsonArray(s.units.filter { it.org == unit.org }.map(::merchantMatch)),
        )
    }

    private fun merchantTarget(s: CoreApiState, body: JsonObject): MerchantUnit =
        merchantUnit(s, body.str("tillNumber") ?: body.str("unitCode") ?: body.str("shortcode"))
            ?: fail(404, "merchant_not_found", "No merchant matches that till or code.")

    private fun merchantQuote(s: CoreApiState, c: Customer, body: JsonObject): Quote {
        val unit = merchantTarget(s, body)
        return s.quote(c, "MERCHANT_PAYMENT", "MERCHANT", s.wallet(c, body.str("walletId")), "MERCHANT|${unit.id}", amountOf(body.str("amount")))
    }

    private fun payMerchant(s: CoreApiState, c: Customer, body: JsonObject): JsonObject {
        val unit = merchantTarget(s, body)
        val wallet = s.wallet(c, body.str("walletId"))
        val quote = s.redeem(c, body.str("feeQuoteId"), body.str("feeQuoteFingerprint"), wallet, "MERCHANT|${unit.id}", amountOf(body.str("amount")))
        s.checkPin(c, body.str("pin"), body.str("authorizationId"))
        val payee = Party(unit.name, shortcode = unit.org.shortCode, till = unit.tillNumber)
        return settle(s, c, quote, "MERCHANT_PAYMENT", payee, unit.org, body, "Payment to ${unit.name}")
    }

    private fun payAirtime(s: CoreApiState, c: Customer, body: JsonObject): JsonObject {
        val msisdn = msisdnDigits(body.str("accountNumber")) ?: fail(400, "invalid_msisdn", "Enter an Eswatini mobile number.")
        val provider = body.str("billerId")?.let { id -> s.organizations.firstOrNull { it.id.toString() == id || it.shortCode.equals(id, true) } }
            ?: s.organizations.firstOrNull { it.category == "AIRTIME" } ?: fail(404, "biller_not_found", "No airtime provider.")
        val wallet = s.wallet(c, body.str("walletId"))
        val amount = amountOf(body.str("amount"))
        s.checkPin(c, body.str("pin"))
        val fee = s.fees("AIRTIME", amount).first
        s.ensureFunds(wallet, amount + fee, "AIRTIME")
        val payee = Party(provider.name, msisdn = "+$msisdn", shortcode = provider.shortCode)
        val posting = s.post(
            wallet, "AIRTIME", false, amount, fee, s.nextReceipt(), body.str("reference"),
            body.str("description") ?: "${body.str("purchaseType") ?: "Airtime"} for +$msisdn", body.str("spendingCategory"), s.party(c, wallet), payee,
        )
        provider.balance += amount
        return paymentResult(s, posting, BigDecimal.ZERO, null)
    }

    // ---- QR

    private fun createQr(s: CoreApiState, c: Customer, body: JsonObject): QrRequest {
        val amount = body.str("amount")?.let(::amountOf)
        val unit = merchantUnit(s, body.str("tillNumber") ?: body.str("unitCode") ?: body.str("shortcode"))
        val (type, target) = when {
            unit != null -> "MERCHANT" to "MERCHANT|${unit.id}"
            body.str("billerCode") != null -> biller(s, body).let { "BILLER" to "BILLER|${it.shortCode}|${body.str("accountNumber").orEmpty()}" }
            else -> "P2P" to "P2P|${s.primaryWallet(c).id}"
        }
        val minutes = (body.str("expiresInMinutes")?.toLongOrNull() ?: s.qrTtl.toMinutes()).coerceIn(1, 1440)
        return QrRequest(UUID.randomUUID().toString(), c, type, target, amount, body.str("note"), s.now().plus(Duration.ofMinutes(minutes)))
            .also { s.qrRequests += it }
    }

    private fun qrStatus(s: CoreApiState, request: QrRequest) = when {
        request.paidAt != null -> "PAID"
        !s.now().isBefore(request.expiresAt) -> "EXPIRED"
        else -> "PENDING"
    }

    private fun qrView(s: CoreApiState, request: QrRequest): JsonObject {
        val ref = request.target.substringAfter('|')
        return json(
            "id" to request.id, "requestCode" to request.code, "type" to request.type, "status" to qrStatus(s, request),
            "amount" to request.amount?.let(::money), "currency" to s.currency, "note" to request.note,
            "payeeRef" to (s.wallets.firstOrNull { request.type == "P2P" && it.id == ref }?.accountNumber ?: ref),
            "expiresAt" to request.expiresAt.toString(), "paidAt" to request.paidAt?.toString(),
            "payload" to "EMALI2QR:REQ:${request.code}",
        )
    }

    private fun payeeView(wallet: Wallet) = json(
        "type" to "P2P", "payload" to "EMALI2QR:PAYEE:${wallet.accountNumber}", "payeeRef" to wallet.accountNumber,
        "payeeName" to wallet.owner.fullName,
    )

    /** What a payload pays: "EMALI2QR:" then REQ:<code>, PAYEE:<account>, MERCHANT:<till> or BILLER:<code>:<account>. */
    private class QrTarget(val type: String, val target: String, val request: QrRequest?, val view: JsonObject)

    private fun qrTarget(s: CoreApiState, payload: String?): QrTarget {
        val parts = payload.orEmpty().trim().split(':')
        if (parts.size < 3 || parts[0] != "EMALI2QR") fail(400, "invalid_qr", "This QR code is not an eMali payment code.")
        val invalid = { fail(404, "qr_not_found", "This QR code is not known.") }
        return when (parts[1]) {
            "REQ" -> s.qrRequests.firstOrNull { it.code == parts[2] }?.let { QrTarget("PAYMENT_REQUEST", it.target, it, qrView(s, it)) } ?: invalid()
            "PAYEE" -> s.wallets.firstOrNull { it.accountNumber == parts[2] }?.let { QrTarget("P2P", "P2P|${it.id}", null, payeeView(it)) } ?: invalid()
            "MERCHANT" -> s.units.firstOrNull { it.tillNumber == parts[2] }?.let { unit ->
                QrTarget("MERCHANT", "MERCHANT|${unit.id}", null, json(
                    "type" to "MERCHANT", "payload" to payload, "tillNumber" to unit.tillNumber,
                    "unitCode" to unit.unitCode, "shortcode" to unit.org.shortCode, "merchantName" to unit.name,
                    "currency" to s.currency,
                ))
            } ?: invalid()
            "BILLER" -> s.organizations.firstOrNull { it.shortCode == parts[2] && it.category != "MERCHANT" }?.let { org ->
                val account = parts.getOrNull(3).orEmpty()
                QrTarget("BILLER", "BILLER|${org.shortCode}|$account", null, json(
                    "type" to "BILLER", "payload" to payload, "billerCode" to org.shortCode,
                    "accountNumber" to account, "billerName" to org.name, "currency" to s.currency,
                ))
            } ?: invalid()
            else -> invalid()
        }
    }

    private fun resolveQr(s: CoreApiState, payload: String?): JsonObject {
        val target = qrTarget(s, payload)
        val field = mapOf("PAYMENT_REQUEST" to "paymentRequest", "P2P" to "payee", "MERCHANT" to "merchant")[target.type] ?: "biller"
        return json("type" to target.type, field to target.view)
    }

    private fun payQr(s: CoreApiState, c: Customer, body: JsonObject): JsonObject {
        val qr = qrTarget(s, body.str("payload"))
        val request = qr.request
        if (request != null) {
            if (request.owner == c) fail(400, "invalid_qr", "You cannot pay your own payment request.")
            when (qrStatus(s, request)) {
                "PAID" -> fail(409, "qr_already_paid", "This payment request was already paid.")
                "EXPIRED" -> fail(409, "qr_expired", "This payment request has expired.")
            }
        }
        val asked = body.str("amount")?.let(::amountOf)
        val amount = request?.amount ?: asked ?: fail(400, "invalid_amount", "Enter the amount to pay.")
        if (asked != null && asked.compareTo(amount) != 0) fail(400, "amount_mismatch", "The amount differs from the payment request.")
        val wallet = s.wallet(c, body.str("walletId"))
        s.checkPin(c, body.str("pin"), body.str("authorizationId"))
        val fee = s.fees("QR", amount).first
        s.ensureFunds(wallet, amount + fee, "QR_PAYMENT")
        val (kind, ref) = qr.target.split('|', limit = 2).let { it[0] to it[1] }
        val receipt = s.nextReceipt()
        val description = body.str("description") ?: "QR payment"
        val payer = s.party(c, wallet)
        when (kind) {
            "P2P" -> {
                val to = s.wallets.first { it.id == ref }
                if (to.owner == c) fail(400, "invalid_qr", "You cannot pay your own QR code.")
                val payee = s.party(to.owner, to)
                s.post(wallet, "QR_PAYMENT", false, amount, fee, receipt, body.str("reference"), description, null, payer, payee)
                s.post(to, "QR_PAYMENT", true, amount, BigDecimal.ZERO, receipt, body.str("reference"), description, null, payer, payee)
            }
            "MERCHANT" -> {
                val unit = s.units.first { it.id == ref }
                val payee = Party(unit.name, shortcode = unit.org.shortCode, till = unit.tillNumber)
                s.post(wallet, "QR_PAYMENT", false, amount, fee, receipt, body.str("reference"), description, null, payer, payee)
                unit.org.balance += amount
            }
            else -> {
                val org = s.organizations.first { it.shortCode == ref.substringBefore('|') }
                val payee = Party(org.name, shortcode = org.shortCode, account = ref.substringAfter('|'))
                s.post(wallet, "QR_PAYMENT", false, amount, fee, receipt, body.str("reference"), description, null, payer, payee)
                org.balance += amount
            }
        }
        request?.paidAt = s.now()
        return json(
            "type" to qr.type, "receiptNumber" to receipt, "paymentRequestId" to request?.id,
        )
    }

    // ---- profile

    private fun profileView(c: Customer) = CoreApiProfile.profile(c)

    private fun securityView(c: Customer) = CoreApiProfile.security(c, state.now())

    // ---- views shared by several endpoints

    private fun walletView(wallet: Wallet) = json(
        "id" to wallet.id, "balance" to money(wallet.balance), "currency" to state.currency,
        "accountNumber" to wallet.accountNumber, "name" to wallet.name, "description" to wallet.description,
        "status" to "ACTIVE", "accountType" to wallet.accountType,
    )

    private fun walletSummary(wallet: Wallet) =
        JsonObject(walletView(wallet) + json("primary" to wallet.primary, "isPrimary" to wallet.primary, "sequence" to wallet.sequence))

    private fun balanceView(s: CoreApiState, wallet: Wallet) = json(
        "currentBalance" to money(wallet.balance), "availableBalance" to money(s.available(wallet)),
        "reservedAmount" to "0.00", "currency" to s.currency, "accountNumber" to wallet.accountNumber,
    )

    internal fun transactionView(posting: Posting) = json(
        "id" to posting.id, "type" to posting.type, "direction" to if (posting.incoming) "INCOMING" else "OUTGOING",
        "amount" to money(posting.amount), "currency" to state.currency, "reference" to posting.reference,
        "description" to posting.description, "timestamp" to posting.at.toString(), "status" to "COMPLETED",
        "balanceAfter" to money(posting.balanceAfter), "receiptNumber" to posting.receipt,
        "payeeShortcode" to posting.payee.shortcode, "payeeTill" to posting.payee.till,
        "merchantName" to posting.payee.name.takeIf { posting.payee.till != null },
    )

    /**
     * The customer's notification feed, newest first: one per movement on their wallets (money in
     * or out, from the ledger) and their seeded service and security notices.
     */
    private fun notifications(s: CoreApiState, c: Customer): List<JsonElement> {
        val moves = history(s, c, null, Int.MAX_VALUE).map { p ->
            Triple("tx-${p.id}", p.at, json(
                "title" to if (p.incoming) "Money received" else "Payment sent",
                "message" to "${p.description ?: p.type} · ${s.currency} ${money(p.amount)}",
                "category" to "TRANSACTION",
            ))
        }
        val notices = (c.seed["notifications"] as? JsonArray).orEmpty().map { it.jsonObject }.map { n ->
            Triple(n.str("id").orEmpty(), s.now().minus(Duration.ofDays(n.str("daysAgo")?.toLong() ?: 0)), n)
        }
        return (moves + notices).sortedByDescending { it.second }.map { (id, at, fields) ->
            JsonObject(fields - "daysAgo" + json("id" to id, "timestamp" to at.toString(), "read" to ("${c.id}/$id" in s.readNotifications)))
        }
    }

    /** Deals live now for the asked language (the locale's first part), highest priority first, at most limit. */
    private fun deals(s: CoreApiState, q: Map<String, String>): JsonArray {
        val language = q["locale"].orEmpty().substringBefore('-').ifBlank { "en" }
        return JsonArray(
            (s.seed["deals"] as? JsonArray).orEmpty().map { it.jsonObject }
                .filter { (it.str("locale") ?: "en") == language && (it.str("daysLeft")?.toLong() ?: 1) > 0 }
                .sortedByDescending { it.str("priority")?.toIntOrNull() ?: 0 }
                .take(q["limit"]?.toIntOrNull() ?: 20)
                .map { JsonObject(it - "daysLeft" + json("endAt" to s.now().plus(Duration.ofDays(it.str("daysLeft")?.toLong() ?: 1)).toString())) },
        )
    }

    private fun paged(rows: List<JsonElement>, q: Map<String, String>): JsonObject {
        val page = (q["page"]?.toIntOrNull() ?: 0).coerceAtLeast(0)
        val size = (q["size"]?.toIntOrNull() ?: 20).coerceIn(1, 500)
        return json(
            "page" to page, "size" to size, "totalElements" to rows.size,
            "content" to JsonArray(rows.drop(page * size).take(size)),
        )
    }
}

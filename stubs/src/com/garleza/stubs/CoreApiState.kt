/*
 * Stand-in for the core API's ledger (host api.test.platform.example): customers, wallets and
 * their postings, fee quotes, QR payment requests, idempotency records and received audit events,
 * seeded from stubs/data/core-api.json. CoreApiStub serves it over HTTP.
 */
package com.garleza.stubs

import java.math.BigDecimal
import java.math.RoundingMode
import java.security.MessageDigest
import java.time.Duration
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

/** A refusal the handler answers with [status] and [body]. */
internal class StubFailure(val status: Int, val body: JsonObject) : RuntimeException(body.toString())

internal fun fail(status: Int, code: String, detail: String): Nothing = throw StubFailure(status, stubError(code, detail))

internal fun JsonObject.str(name: String): String? =
    (this[name] as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }

internal fun money(value: BigDecimal): String = value.setScale(2, RoundingMode.HALF_UP).toPlainString()

/** Digits of an Eswatini mobile number with the 268 country code, or null when it is not one. */
internal fun msisdnDigits(raw: String?): String? {
    val digits = raw.orEmpty().filter(Char::isDigit).removePrefix("00")
    val local = if (digits.length == 11 && digits.startsWith("268")) digits.substring(3) else digits
    return if (local.length == 8 && local.startsWith("7")) "268$local" else null
}

internal class Customer(val id: String, val seed: JsonObject) {
    val sub = seed.str("sub") ?: id
    val username = seed.str("username") ?: id
    val fullName = seed.str("fullName") ?: username
    val phoneNumber = seed.str("phoneNumber")
    var pin = seed.str("pin")
    val overdraftOffer = seed["overdraftOffer"] as? JsonObject
    var overdraftEnrolledAt: Instant? = null
    val profile by lazy { CoreApiProfile.record(id) }
}

internal class Wallet(
    val id: String,
    val owner: Customer,
    val accountNumber: String,
    val name: String,
    val description: String?,
    val accountType: String,
    val sequence: Int,
    var balance: BigDecimal,
) {
    val primary get() = sequence == 1
}

internal class Organization(val seed: JsonObject) {
    val id = seed["id"]?.let { (it as JsonPrimitive).intOrNull } ?: 0
    val name = seed.str("name").orEmpty()
    val shortCode = seed.str("shortCode").orEmpty()
    val category = seed.str("category").orEmpty()
    var balance: BigDecimal = BigDecimal.ZERO
}

internal class MerchantUnit(val org: Organization, val seed: JsonObject) {
    val id = seed.str("id").orEmpty()
    val name = seed.str("name") ?: org.name
    val unitCode = seed.str("unitCode").orEmpty()
    val tillNumber = seed.str("tillNumber").orEmpty()
}

/** Who pays or is paid in a posting, as far as the views show them. */
internal data class Party(
    val name: String?,
    val msisdn: String? = null,
    val account: String? = null,
    val shortcode: String? = null,
    val till: String? = null,
)

/** One movement on one wallet; both sides of a transfer share the receipt number. */
internal class Posting(
    val id: String,
    val receipt: String,
    val wallet: Wallet,
    val type: String,
    val incoming: Boolean,
    val amount: BigDecimal,
    val fee: BigDecimal,
    val balanceBefore: BigDecimal,
    val at: Instant,
    val reference: String?,
    val description: String?,
    val category: String?,
    val payer: Party,
    val payee: Party,
) {
    val balanceAfter: BigDecimal = if (incoming) balanceBefore + amount else balanceBefore - amount - fee
}

internal class Quote(
    val id: String,
    val owner: Customer,
    val flow: String,
    val wallet: Wallet,
    val target: String,
    val principal: BigDecimal,
    val payerFee: BigDecimal,
    val payeeFee: BigDecimal,
    val bearer: String,
    val valueTime: Instant,
    val expiresAt: Instant,
) {
    val fingerprint: String = sha256("$id|$flow|${wallet.id}|$target|$principal|$payerFee|$payeeFee|$expiresAt")
    var used = false
}

internal class QrRequest(
    val id: String,
    val owner: Customer,
    val type: String,
    val target: String,
    val amount: BigDecimal?,
    val note: String?,
    val expiresAt: Instant,
) {
    val code: String = id.replace("-", "").take(10).uppercase()
    var paidAt: Instant? = null
}

internal fun sha256(text: String): String =
    MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

internal class CoreApiState(val seed: JsonObject, val now: () -> Instant) {
    val currency = seed.str("currency") ?: "SZL"
    val quoteTtl: Duration = Duration.ofSeconds(seed.str("quoteTtlSeconds")?.toLong() ?: 300)
    val qrTtl: Duration = Duration.ofMinutes(seed.str("qrTtlMinutes")?.toLong() ?: 15)
    private val fees = seed["fees"]?.jsonObject ?: JsonObject(emptyMap())
    val customers = seed["customers"]?.jsonArray.orEmpty().map { Customer(it.jsonObject.str("id").orEmpty(), it.jsonObject) }
    val wallets = mutableListOf<Wallet>()
    val organizations = seed["organizations"]?.jsonArray.orEmpty().map { Organization(it.jsonObject) }
    val units = organizations.flatMap { org -> (org.seed["units"]?.jsonArray).orEmpty().map { MerchantUnit(org, it.jsonObject) } }
    val postings = mutableListOf<Posting>()
    val quotes = HashMap<String, Quote>()
    val qrRequests = mutableListOf<QrRequest>()
    val idempotencyRecords = HashMap<String, JsonElement>()
    val auditEvents = mutableListOf<JsonElement>()
    /** Ids of the notifications their customer has read (POST /notifications/{id}/read). */
    val readNotifications = HashSet<String>()
    /** Public onboarding: uploaded files by their document url, registrations by reference. */
    val onboardingUploads = HashMap<String, JsonObject>()
    val registrations = LinkedHashMap<String, JsonObject>()
    private var receiptSequence = 0

    init {
        customers.forEach { customer ->
            customer.seed["wallets"]?.jsonArray.orEmpty().forEachIndexed { index, element ->
                val w = element.jsonObject
                wallets += Wallet(
                    id = w.str("id").orEmpty(),
                    owner = customer,
                    accountNumber = w.str("accountNumber").orEmpty(),
                    name = w.str("name") ?: "Wallet ${index + 1}",
                    description = w.str("description"),
                    accountType = w.str("accountType") ?: "SAVINGS",
                    sequence = index + 1,
                    balance = BigDecimal(w.str("openingBalance") ?: "0"),
                )
            }
        }
        // History rows are replayed as postings, so balances are the opening balance plus them.
        customers.flatMap { c -> c.seed["history"]?.jsonArray.orEmpty().map { c to it.jsonObject } }
            .sortedByDescending { (_, row) -> row.str("daysAgo")?.toLong() ?: 0 }
            .forEach { (customer, row) -> replay(customer, row) }
    }

    private fun replay(customer: Customer, row: JsonObject) {
        val wallet = wallet(customer, row.str("wallet"))
        val amount = BigDecimal(row.str("amount"))
        val at = now().minus(Duration.ofDays(row.str("daysAgo")?.toLong() ?: 0))
        val counterpart = row.str("payee")
        val recipient = customerByPhone(counterpart)
        val org = organizations.firstOrNull { it.shortCode == counterpart }
        val other = when {
            recipient != null -> party(recipient)
            org != null -> Party(org.name, shortcode = org.shortCode, account = row.str("account"))
            else -> Party(row.str("description"))
        }
        val incoming = row.str("direction") == "INCOMING"
        val receipt = nextReceipt()
        val fee = BigDecimal(row.str("fee") ?: "0")
        val (payer, payee) = if (incoming) other to party(customer, wallet) else party(customer, wallet) to other
        post(wallet, row.str("type") ?: "TRANSFER", incoming, amount, fee, receipt, null, row.str("description"), null, payer, payee, at)
        if (recipient != null && !incoming) {
            post(primaryWallet(recipient), "TRANSFER", true, amount, BigDecimal.ZERO, receipt, null, row.str("description"), null, payer, payee, at)
        }
        if (org != null && !incoming) org.balance += amount
    }

    fun customerByPhone(raw: String?): Customer? =
        msisdnDigits(raw)?.let { digits -> customers.firstOrNull { msisdnDigits(it.phoneNumber) == digits } }

    fun walletsOf(customer: Customer): List<Wallet> = wallets.filter { it.owner == customer }

    fun primaryWallet(customer: Customer): Wallet = walletsOf(customer).first()

    /** The customer's wallet [id] (or account number, which the app's wallet chips carry), or the primary wallet when no id is given. */
    fun wallet(customer: Customer, id: String?): Wallet =
        if (id == null) primaryWallet(customer)
        else walletsOf(customer).firstOrNull { it.id == id || it.accountNumber == id } ?: fail(404, "wallet_not_found", "No wallet $id on this account.")

    fun party(customer: Customer, wallet: Wallet = primaryWallet(customer)) =
        Party(customer.fullName, msisdn = customer.phoneNumber, account = wallet.accountNumber)

    fun nextReceipt(): String = "EM%08d".format(++receiptSequence)

    /** Payer and payee fee for [kind] on [amount]: flat plus percent, charged to the schedule's bearer. */
    fun fees(kind: String, amount: BigDecimal): Pair<BigDecimal, BigDecimal> {
        val schedule = fees[kind]?.jsonObject ?: return BigDecimal.ZERO to BigDecimal.ZERO
        val fee = (BigDecimal(schedule.str("flat") ?: "0") + amount * BigDecimal(schedule.str("percent") ?: "0")
            .movePointLeft(2)).setScale(2, RoundingMode.HALF_UP)
        return if (feeBearer(kind) == "PAYEE") BigDecimal.ZERO.setScale(2) to fee else fee to BigDecimal.ZERO.setScale(2)
    }

    fun feeBearer(kind: String): String = fees[kind]?.jsonObject?.str("bearer") ?: "PAYER"

    /** Balance plus the overdraft limit once the owner has enrolled (primary wallet only). */
    fun available(wallet: Wallet): BigDecimal {
        val limit = wallet.owner.overdraftOffer?.str("approvedLimit")
            ?.takeIf { wallet.primary && wallet.owner.overdraftEnrolledAt != null }
        return wallet.balance + (limit?.let(::BigDecimal) ?: BigDecimal.ZERO)
    }

    /** Refuses a debit above the available balance; an unused overdraft offer asks for consent. */
    fun ensureFunds(wallet: Wallet, debit: BigDecimal, transactionType: String) {
        val available = available(wallet)
        if (debit <= available) return
        val offer = wallet.owner.overdraftOffer
        val shortfall = debit - available
        // Consent is asked only where the overdraft, once taken, would cover the payment.
        if (offer == null || !wallet.primary || wallet.owner.overdraftEnrolledAt != null || shortfall > BigDecimal(offer.str("approvedLimit") ?: "0")) {
            fail(409, "insufficient_funds", "Insufficient available balance.")
        }
        throw StubFailure(409, json(
            "error" to "overdraft_consent_required",
            "detail" to "This payment is ${money(shortfall)} more than your available balance. Accept the overdraft terms to continue.",
            "transactionType" to transactionType, "walletAvailable" to money(available),
            "shortfallAmount" to money(shortfall),
            "offer" to JsonObject(offer + ("availableLimit" to JsonPrimitive(offer.str("approvedLimit")))),
        ))
    }

    /** An approved authorization stands in for the PIN; otherwise the PIN must match. */
    fun checkPin(customer: Customer, pin: String?, authorizationId: String? = null) {
        if (!authorizationId.isNullOrBlank() || customer.pin == null) return
        if (pin.isNullOrBlank()) fail(400, "transaction_pin_required", "Enter your transaction PIN to continue.")
        if (pin != customer.pin) fail(400, "invalid_transaction_pin", "The transaction PIN is incorrect.")
    }

    fun post(
        wallet: Wallet,
        type: String,
        incoming: Boolean,
        amount: BigDecimal,
        fee: BigDecimal,
        receipt: String,
        reference: String?,
        description: String?,
        category: String?,
        payer: Party,
        payee: Party,
        at: Instant = now(),
    ): Posting = Posting(
        UUID.randomUUID().toString(), receipt, wallet, type, incoming, amount, fee, wallet.balance, at,
        reference, description, category, payer, payee,
    ).also {
        wallet.balance = it.balanceAfter
        postings += it
    }

    fun quote(owner: Customer, flow: String, kind: String, wallet: Wallet, target: String, principal: BigDecimal): Quote {
        val (payerFee, payeeFee) = fees(kind, principal)
        val valueTime = now()
        return Quote(
            UUID.randomUUID().toString(), owner, flow, wallet, target, principal, payerFee, payeeFee,
            feeBearer(kind), valueTime, valueTime.plus(quoteTtl),
        ).also { quotes[it.id] = it }
    }

    /** The unused, unexpired quote [id] of [owner], matching what is paid now. */
    fun redeem(owner: Customer, id: String?, fingerprint: String?, wallet: Wallet, target: String, principal: BigDecimal): Quote {
        val quote = quotes[id]?.takeIf { it.owner == owner } ?: fail(409, "quote_not_found", "Request a new fee quote.")
        if (quote.fingerprint != fingerprint || quote.wallet != wallet || quote.target != target || quote.principal.compareTo(principal) != 0) {
            fail(409, "quote_mismatch", "The payment does not match its fee quote. Request a new quote.")
        }
        if (quote.used) fail(409, "quote_used", "This fee quote was already used. Request a new quote.")
        if (!now().isBefore(quote.expiresAt)) fail(409, "quote_expired", "The fee quote has expired. Request a new quote.")
        return quote
    }
}

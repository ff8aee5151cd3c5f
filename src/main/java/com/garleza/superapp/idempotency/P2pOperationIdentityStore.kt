/*
 * Builds draft fingerprints and idempotency keys from payment form fields. Each fingerprint trims
 * its inputs, turns nulls into empty strings and passes them to lengthPrefixedFingerprint after a
 * type label, so equal drafts give equal strings. For bulk drafts, each row is fingerprinted first
 * and the rows are joined before the outer pass.
 */
package com.garleza.superapp.idempotency

import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.util.Locale

/** Stable fingerprint used to recognize the same single-P2P draft. */
fun p2pSingleDraftFingerprint(
    recipient: String,
    amount: String,
    reference: String?,
    description: String?,
    walletId: String?
): String {
    // A null field and a blank field both become "0:", so they produce the same fingerprint.
    return lengthPrefixedFingerprint(
        "P2P_SINGLE",
        recipient.trim(),
        amount.trim(),
        reference?.trim().orEmpty(),
        description?.trim().orEmpty(),
        walletId?.trim().orEmpty()
    )
}

/** Stable fingerprint for bulk P2P drafts; rows are taken in the given order. */
fun p2pBulkDraftFingerprint(
    entries: List<P2pBulkDraftFingerprintEntry>,
    reference: String?,
    walletId: String?
): String {
    // An empty entry list gives an empty rows string, which still appears as "0:" in the outer
    // fingerprint.
    val rows = entries
        .joinToString(separator = "\u001E") { entry ->
            lengthPrefixedFingerprint(
                entry.recipient.trim(),
                entry.amount.trim(),
                entry.description?.trim().orEmpty()
            )
        }
    return lengthPrefixedFingerprint(
        "P2P_BULK",
        rows,
        reference?.trim().orEmpty(),
        walletId?.trim().orEmpty()
    )
}

/**
 * Fingerprint covering every field of a customer payment quote draft,
 * including the optional source wallet.
 */
fun customerPaymentDraftFingerprint(
    flow: String,
    destinationReference: String,
    accountReference: String?,
    amount: String,
    currency: String,
    reference: String?,
    walletId: String?,
    customerRef: String?,
    spendingCategory: String?
): String {
    // Flow and currency are uppercased with Locale.ROOT, so "usd" and "USD" give one fingerprint.
    return lengthPrefixedFingerprint(
        "CUSTOMER_PAYMENT_QUOTE_V1",
        flow.trim().uppercase(Locale.ROOT),
        destinationReference.trim(),
        accountReference?.trim().orEmpty(),
        amount.trim(),
        currency.trim().uppercase(Locale.ROOT),
        reference?.trim().orEmpty(),
        walletId?.trim().orEmpty(),
        customerRef?.trim().orEmpty(),
        spendingCategory?.trim().orEmpty()
    )
}

fun agentCashOutDraftFingerprint(
    agentIdentifier: String,
    customerMsisdn: String,
    amount: String,
    walletId: String
): String {
    return lengthPrefixedFingerprint(
        "AGENT_CASH_OUT_QUOTE_V1",
        agentIdentifier.trim().uppercase(Locale.ROOT),
        customerMsisdn.trim(),
        amount.trim(),
        walletId.trim()
    )
}

/** Idempotency key for a mini-app P2P payment; the raw intent ID is hashed. */
fun miniAppP2pIdempotencyKey(intentId: String): String {
    val normalizedIntentId = intentId.trim()
    require(normalizedIntentId.isNotBlank()) { "Mini-app payment intent ID is required." }
    return "MOBILE-MINIAPP-P2P-${sha256(normalizedIntentId)}"
}

internal fun lengthPrefixedFingerprint(vararg values: String): String {
    // The length prefix keeps fields apart even when they contain "|". For example, ("a|b", "c")
    // gives "3:a|b|1:c", while ("a", "b|c") gives "1:a|3:b|c".
    return values.joinToString(separator = "|") { value -> "${value.length}:$value" }
}

internal fun safeNamespace(value: String): String {
    // Each run of characters outside a-z, 0-9, _ and - becomes one underscore, and underscores at
    // the edges are then stripped. For example, " My Wallet! " becomes "my_wallet", and input that
    // leaves nothing becomes "default".
    val normalized = value.trim().lowercase(Locale.ROOT)
        .replace(Regex("[^a-z0-9_-]+"), "_")
        .trim('_')
    return normalized.ifBlank { "default" }
}

internal fun sha256(value: String): String {
    return MessageDigest.getInstance("SHA-256")
        .digest(value.toByteArray(StandardCharsets.UTF_8))
        .joinToString(separator = "") { byte -> "%02x".format(byte) }
}

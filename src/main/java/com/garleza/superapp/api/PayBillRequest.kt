/*
 * Holds the fields of a bill payment as a serializable payload, where only amount, currency and
 * idempotencyKey must be given.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Fields with null defaults may be absent when decoding, and amount is kept as text, not a number.
 */
@Serializable
data class PayBillRequest(
    val organizationId: Long? = null,
    val billerCode: String? = null,
    val accountNumber: String? = null,
    val amount: String,
    val currency: String,
    val reference: String? = null,
    val idempotencyKey: String,
    val paymentAttemptId: String? = null,
    val correlationId: String? = null,
    val walletId: String? = null,
    val customerRef: String? = null,
    val spendingCategory: String? = null,
    val pin: String? = null,
    val authorizationId: String? = null,
    val feeQuoteId: String? = null,
    val feeQuoteFingerprint: String? = null,
)

/*
 * Holds a merchant payment request as a serializable value; amount, a string, is the only required
 * field, every other field is nullable and defaults to null, and holdOnly defaults to false.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Because every property except amount has a default, decoding accepts input that omits it, while
 * input without amount fails.
 */
@Serializable
data class MerchantPaymentRequest(
    val shortcode: String? = null,
    val tillNumber: String? = null,
    val unitCode: String? = null,
    val amount: String,
    val currency: String? = null,
    val reference: String? = null,
    val idempotencyKey: String? = null,
    val customerRef: String? = null,
    val walletId: String? = null,
    val correlationId: String? = null,
    val holdOnly: Boolean = false,
    val spendingCategory: String? = null,
    val pin: String? = null,
    val authorizationId: String? = null,
    val feeQuoteId: String? = null,
    val feeQuoteFingerprint: String? = null
)

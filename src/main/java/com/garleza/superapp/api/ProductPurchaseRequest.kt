/*
 * Holds a purchase request as a kotlinx-serializable value, where only amount is required and
 * every other field defaults to null.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * The null defaults let decoding accept input that lacks those keys, while a missing amount fails
 * decoding.
 */
@Serializable
data class ProductPurchaseRequest(
    val amount: String,
    val currency: String? = null,
    val accountNumber: String? = null,
    val billerCode: String? = null,
    val merchantShortcode: String? = null,
    val reference: String? = null,
    val description: String? = null,
    val idempotencyKey: String? = null,
    val walletId: String? = null,
    val holdOnly: Boolean? = null,
    val customerRef: String? = null,
    val paymentSource: String? = null,
    val recipientMode: String? = null,
    val recipientPhoneNumber: String? = null,
    val metadata: Map<String, String?>? = null,
    val spendingCategory: String? = null,
    val pin: String? = null,
)

/*
 * Holds an airtime payment as a serializable value in which only accountNumber and amount are
 * required, and every other field defaults to null.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * The serialization plugin uses these constructor property names as the serialized keys, so
 * renaming one changes the field name a peer must send.
 */
@Serializable
data class AirtimePaymentRequest(
    val billerId: String? = null,
    val accountNumber: String,
    val amount: String,
    val currency: String? = null,
    val reference: String? = null,
    val description: String? = null,
    val idempotencyKey: String? = null,
    val customerRef: String? = null,
    val walletId: String? = null,
    val purchaseType: String? = null,
    val spendingCategory: String? = null,
    val pin: String? = null
)

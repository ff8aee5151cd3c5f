/*
 * Serializable payment outcome; receipt number and message may be null and default to null.
 */
package com.garleza.shared.miniapps

import kotlinx.serialization.Serializable

@Serializable
data class PaymentResult(
    val intentId: String,
    val status: String,
    val receiptNumber: String? = null,
    val message: String? = null,
)

/*
 * Serializable payment request from a mini app; metadata defaults to an empty map when omitted.
 */
package com.garleza.shared.miniapps

import kotlinx.serialization.Serializable

@Serializable
data class PaymentIntentRequest(
    val miniAppId: String,
    val amount: Long,
    val currency: String,
    val payeeLabel: String,
    val partnerReference: String,
    val metadata: Map<String, String> = emptyMap(),
)

/*
 * Carries one mini-app payment request as an immutable, serializable value whose status is free
 * text.
 */
package com.garleza.shared.miniapps

import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails when any field is absent.
 */
@Serializable
data class PaymentIntent(
    val intentId: String,
    val miniAppId: String,
    val amount: Long,
    val currency: String,
    val payeeLabel: String,
    val partnerReference: String,
    val status: String,
)

/*
 * Serializable request body for a loan application made to an external lender.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * amount and termMonths have no default, so decoding fails without them.
 */
@Serializable
data class ExternalLoanApplicationRequestView(
    val lenderId: Long? = null,
    val offerId: String? = null,
    val productName: String? = null,
    val amount: Double,
    val termMonths: Int,
    val pin: String? = null,
    val authorizationId: String? = null,
    val idempotencyKey: String? = null
)

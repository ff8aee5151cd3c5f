/*
 * Holds a serializable loan repayment request in which loanRef, amount and currency are required
 * and every other field defaults to null.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

@Serializable
data class LoanRepaymentRequestPayloadView(
    val loanRef: String,
    val amount: Double,
    val currency: String,
    val idempotencyKey: String? = null,
    val correlationId: String? = null,
    val reference: String? = null,
    val walletId: String? = null,
    val pin: String? = null,
)

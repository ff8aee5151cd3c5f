/*
 * Holds a loan application request, serialized with kotlinx.serialization.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Only amount and term are required; every other field defaults to null, so input may omit it.
 */
@Serializable
data class LoanApplyRequestView(
    val amount: Double,
    val term: Int,
    val productId: Long? = null,
    val expectedDisbursementDate: String? = null,
    val pin: String? = null,
    val authorizationId: String? = null,
    val idempotencyKey: String? = null,
    val topup: Boolean? = null,
    val loanIdToClose: Long? = null
)

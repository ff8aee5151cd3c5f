/*
 * Holds the fields for one request, serialized by kotlinx.serialization; four string fields are
 * required and every other field defaults to null.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * The amount is a plain String, so no numeric format is enforced here.
 */
@Serializable
data class AgentWithdrawRequestPayload(
    val transactionReference: String,
    val agentIdentifier: String,
    val customerMsisdn: String,
    val amount: String,
    val notes: String? = null,
    val agentPin: String? = null,
    val customerPin: String? = null,
    val walletId: String? = null,
    val authorizationId: String? = null,
    val feeQuoteId: String? = null,
    val feeQuoteFingerprint: String? = null
)

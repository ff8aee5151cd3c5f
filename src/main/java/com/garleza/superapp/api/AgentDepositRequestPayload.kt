/*
 * Serializable deposit body: reference, agent, customer and a string amount are required, while
 * income source, notes and PIN default to null.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

@Serializable
data class AgentDepositRequestPayload(
    val transactionReference: String,
    val agentIdentifier: String,
    val customerMsisdn: String,
    val amount: String,
    val incomeSource: String? = null,
    val notes: String? = null,
    val agentPin: String? = null,
)

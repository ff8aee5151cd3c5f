/*
 * Serializable cash-out action body; notes and reason default to null when omitted.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

@Serializable
data class AgentCashOutRequestActionPayload(
    val notes: String? = null,
    val reason: String? = null,
)

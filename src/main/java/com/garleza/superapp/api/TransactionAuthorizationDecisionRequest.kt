/*
 * Serializable payload for an authorization decision: deviceId and proofHash are required, and
 * every other field defaults to null, so it can be left out.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

@Serializable
data class TransactionAuthorizationDecisionRequest(
    val deviceId: String,
    val proofHash: String,
    val proofSignature: String? = null,
    val deviceAttestation: String? = null,
    val approvedMethod: String? = null,
    val challengeCode: String? = null,
    val note: String? = null,
)

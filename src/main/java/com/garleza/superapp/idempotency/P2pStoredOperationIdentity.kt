/*
 * Stored owner hash, payload hash, idempotency key and creation time.
 */
package com.garleza.superapp.idempotency

data class P2pStoredOperationIdentity(
    val ownerScopeHash: String,
    val payloadFingerprintHash: String,
    val idempotencyKey: String,
    val createdAtEpochMillis: Long
)

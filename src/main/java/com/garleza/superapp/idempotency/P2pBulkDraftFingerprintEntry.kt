package com.garleza.superapp.idempotency

/** Row identity inputs for bulk P2P draft fingerprints. */
data class P2pBulkDraftFingerprintEntry(
    val recipient: String,
    val amount: String,
    val description: String?
)

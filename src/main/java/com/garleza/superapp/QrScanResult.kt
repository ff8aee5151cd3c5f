/*
 * Serializable holder for one scanned QR payload string.
 */
package com.garleza.superapp

import kotlinx.serialization.Serializable

@Serializable
data class QrScanResult(
    val payload: String,
)

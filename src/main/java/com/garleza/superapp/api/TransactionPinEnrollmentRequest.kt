/*
 * Holds a transaction PIN and its repeated entry, confirmPin, as a kotlinx-serializable payload.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

@Serializable
data class TransactionPinEnrollmentRequest(
    val pin: String,
    val confirmPin: String
)

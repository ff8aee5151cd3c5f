/*
 * Holds oldPin, a new pin and its repeated confirmPin as one kotlinx-serializable payload.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

@Serializable
data class TransactionPinResetCompletionRequest(
    val oldPin: String,
    val pin: String,
    val confirmPin: String
)

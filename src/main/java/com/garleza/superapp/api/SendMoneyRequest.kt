/*
 * Holds a money transfer request: recipient and amount as strings, plus optional reference,
 * description, wallet and PIN.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Null defaults let kotlinx.serialization decode input that leaves out the four optional fields.
 */
@Serializable
data class SendMoneyRequest(
    val recipient: String,
    val amount: String,
    val reference: String? = null,
    val description: String? = null,
    val walletId: String? = null,
    val pin: String? = null,
)

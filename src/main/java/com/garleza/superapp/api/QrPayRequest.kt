/*
 * Serializable value class in which only payload is required; every other field defaults to null,
 * so input may omit it.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

@Serializable
data class QrPayRequest(
    val payload: String,
    val amount: String? = null,
    val walletId: String? = null,
    val reference: String? = null,
    val description: String? = null,
    val pin: String? = null,
    val authorizationId: String? = null,
)

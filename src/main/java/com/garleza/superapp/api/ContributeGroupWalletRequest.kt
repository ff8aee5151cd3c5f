/*
 * Serializable data holder with required walletId and amount, plus four optional fields defaulting
 * to null.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Amount is kept as a String rather than a numeric type.
 */
@Serializable
data class ContributeGroupWalletRequest(
    val walletId: String,
    val amount: String,
    val note: String? = null,
    val sourceWalletId: String? = null,
    val reference: String? = null,
    val pin: String? = null
)

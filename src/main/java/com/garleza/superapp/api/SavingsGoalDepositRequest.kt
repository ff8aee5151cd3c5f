/*
 * Serializable deposit payload with the amount required as a string; the source wallet, reference
 * and description are optional and default to null.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

@Serializable
data class SavingsGoalDepositRequest(
    val amount: String,
    val sourceWalletId: String? = null,
    val reference: String? = null,
    val description: String? = null,
)

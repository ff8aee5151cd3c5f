/*
 * Serializable auto-save payload with amount and frequency required as strings; the enabled flag
 * and source wallet are optional and default to null.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

@Serializable
data class SavingsGoalAutoSaveRequest(
    val amount: String,
    val frequency: String,
    val enabled: Boolean? = null,
    val sourceWalletId: String? = null,
)

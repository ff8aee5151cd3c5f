/*
 * Holds the input for creating a savings goal; target amount and deadline stay unparsed strings
 * here.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Null-defaulted fields are left out of encoded JSON unless the Json instance enables
 * encodeDefaults.
 */
@Serializable
data class CreateSavingsGoalRequest(
    val name: String,
    val description: String? = null,
    val targetAmount: String,
    val deadline: String,
    val category: String? = null,
    val priority: String? = null,
    val currency: String? = null,
)

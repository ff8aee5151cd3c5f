/*
 * Serializable top-up payload: the amount is kept as text, and the other fields are optional and
 * default to null.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

@Serializable
data class TopupRequest(
    val amount: String,
    val reference: String? = null,
    val description: String? = null,
    val walletId: String? = null
)

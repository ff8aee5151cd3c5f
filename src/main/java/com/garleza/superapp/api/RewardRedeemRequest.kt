/*
 * Serializable payload requiring productId; points and reference are optional and default to null.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

@Serializable
data class RewardRedeemRequest(
    val productId: String,
    val points: Int? = null,
    val reference: String? = null
)

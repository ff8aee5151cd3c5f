/*
 * Carries a reward redemption's name, its redeemed and remaining points, and a reference, with
 * each field decoded through a custom serializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a payload that omits any key still decodes.
 */
@Serializable
data class RewardRedeemResponse(
    @Serializable(with = FlexibleStringSerializer::class)
    val rewardName: String? = null,
    @Serializable(with = FlexibleIntSerializer::class)
    val redeemedPoints: Int? = null,
    @Serializable(with = FlexibleIntSerializer::class)
    val remainingPoints: Int? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val reference: String? = null,
)

/*
 * Holds a reward account summary decoded with kotlinx.serialization; each field is nullable and
 * defaults to null when its key is absent.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Each property uses the custom serializer named in its annotation instead of the default one.
 */
@Serializable data class RewardAccountView(
    @Serializable(with = FlexibleIntSerializer::class) val availablePoints: Int? = null,
    @Serializable(with = FlexibleIntSerializer::class) val lifetimeEarned: Int? = null,
    @Serializable(with = FlexibleIntSerializer::class) val lifetimeRedeemed: Int? = null,
    @Serializable(with = FlexibleStringSerializer::class) val tier: String? = null,
    @Serializable(with = FlexibleIntSerializer::class) val pointsToNextTier: Int? = null,
)

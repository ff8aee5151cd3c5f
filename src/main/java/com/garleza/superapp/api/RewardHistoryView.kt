/*
 * Holds one reward history entry for kotlinx serialization; every field defaults to null, so
 * absent keys decode as null.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Each field decodes through a custom serializer instead of the built-in String or Int one.
 */
@Serializable
data class RewardHistoryView(
    @Serializable(with = FlexibleStringSerializer::class)
    val type: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val description: String? = null,
    @Serializable(with = FlexibleIntSerializer::class)
    val points: Int? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val reference: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val occurredAt: String? = null
)

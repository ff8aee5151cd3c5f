/*
 * Holds one savings goal activity as a serializable record whose six text fields all go through
 * FlexibleStringSerializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so kotlinx.serialization treats each as optional and still decodes
 * a payload that omits any of them.
 */
@Serializable
data class SavingsGoalActivityView(
    @Serializable(with = FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val goalId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val goalName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val amount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val type: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val createdAt: String? = null,
)

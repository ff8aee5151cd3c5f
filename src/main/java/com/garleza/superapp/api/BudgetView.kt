/*
 * Holds one budget record decoded by kotlinx.serialization. Every field is nullable and defaults
 * to null, so a payload that omits a key still decodes.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Amounts, the utilization percent and the dates are all kept as strings through
 * FlexibleStringSerializer, so any arithmetic or date handling has to parse them first. Only
 * active goes through FlexibleBooleanSerializer.
 */
@Serializable
data class BudgetView(
    @Serializable(FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(FlexibleStringSerializer::class) val category: String? = null,
    @Serializable(FlexibleStringSerializer::class) val limitAmount: String? = null,
    @Serializable(FlexibleStringSerializer::class) val spentAmount: String? = null,
    @Serializable(FlexibleStringSerializer::class) val remainingAmount: String? = null,
    @Serializable(FlexibleStringSerializer::class) val utilizationPercent: String? = null,
    @Serializable(FlexibleStringSerializer::class) val currency: String? = null,
    @Serializable(FlexibleStringSerializer::class) val period: String? = null,
    @Serializable(FlexibleStringSerializer::class) val icon: String? = null,
    @Serializable(FlexibleStringSerializer::class) val startDate: String? = null,
    @Serializable(FlexibleStringSerializer::class) val endDate: String? = null,
    @Serializable(FlexibleStringSerializer::class) val walletId: String? = null,
    @Serializable(FlexibleBooleanSerializer::class) val active: Boolean? = null,
)

/*
 * Holds one savings goal as read through kotlinx.serialization, with every value kept nullable so
 * that partial records still decode. Amounts, dates and the auto-save schedule stay as strings,
 * and nothing here parses them or does any arithmetic. Each field except autoSaveEnabled goes
 * through FlexibleStringSerializer, and autoSaveEnabled goes through FlexibleBooleanSerializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so kotlinx.serialization treats each key as optional. A record
 * that lacks, say, deadline decodes with deadline = null instead of failing.
 */
@Serializable
data class SavingsGoalView(
    @Serializable(with = FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val walletId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val accountNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val name: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val description: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val targetAmount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val currentAmount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val deadline: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val category: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val priority: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val autoSaveAmount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val autoSaveFrequency: String? = null,
    @Serializable(with = FlexibleBooleanSerializer::class) val autoSaveEnabled: Boolean? = null,
    @Serializable(with = FlexibleStringSerializer::class) val nextAutoSaveAt: String? = null
)

/*
 * Holds a budget summary decoded with kotlinx.serialization, where every field is read through
 * FlexibleStringSerializer and left null when its key is absent.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Money totals and counts are kept as nullable strings rather than numbers, so any caller doing
 * arithmetic or comparisons must parse them and handle null first.
 */
@Serializable
data class BudgetSummaryView(
  @Serializable(with = FlexibleStringSerializer::class) val totalBudget: String? = null,
  @Serializable(with = FlexibleStringSerializer::class) val totalSpent: String? = null,
  @Serializable(with = FlexibleStringSerializer::class) val totalRemaining: String? = null,
  @Serializable(with = FlexibleStringSerializer::class) val budgetCount: String? = null,
  @Serializable(with = FlexibleStringSerializer::class) val warningCount: String? = null,
  @Serializable(with = FlexibleStringSerializer::class) val overBudgetCount: String? = null,
  @Serializable(with = FlexibleStringSerializer::class) val currency: String? = null)

/*
 * Holds this week's and last week's amounts with a percent change.
 */
package com.garleza.superapp.ui.screens

import java.math.BigDecimal

internal data class WeeklyInsight(
    val thisWeek: BigDecimal,
    val lastWeek: BigDecimal,
    val percentChange: Double
)

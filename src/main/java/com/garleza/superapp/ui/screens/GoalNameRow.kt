/*
 * Returns column content that adds a Goal metric row only for a non-blank goal name, otherwise
 * nothing.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.garleza.superapp.api.SavingsGoalActivityView

internal fun goalNameRow(
    activity: SavingsGoalActivityView,
): @Composable ColumnScope.() -> Unit = {
    activity.goalName?.takeIf { it.isNotBlank() }?.let { MetricRow("Goal", it) }
}

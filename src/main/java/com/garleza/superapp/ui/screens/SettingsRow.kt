/*
 * Holds one settings row's icon, title, subtitle, click handler and a nullable composable trailing
 * slot.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector

internal data class SettingsRow(
    val icon: ImageVector,
    val title: String,
    val subtitle: String,
    val trailing: (@Composable () -> Unit)?,
    val onClick: () -> Unit,
)

/*
 * Describes a home screen shortcut: a string-resource title, an icon, a tap callback, and two
 * colors that fall back to fixed ARGB values when not given.
 */
package com.garleza.superapp.ui.screens

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class HomeShortcut(
    @StringRes val titleRes: Int,
    val icon: ImageVector,
    val accentColor: Color = Color(0xFFC14B39),
    val iconContainerColor: Color = Color(0xFFFFEFE9),
    val onTap: () -> Unit
)

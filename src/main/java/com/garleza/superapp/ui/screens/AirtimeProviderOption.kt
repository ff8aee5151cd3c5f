/*
 * Provider choice: code, label, accent color, and a text color defaulting to white.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.ui.graphics.Color

internal data class AirtimeProviderOption(
    val code: String,
    val label: String,
    val accentColor: Color,
    val textColor: Color = Color.White,
)

/*
 * Private pair of container and content colors, visible only within this file.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.ui.graphics.Color

private data class ApprovalStatusColors(
    val container: Color,
    val content: Color,
)

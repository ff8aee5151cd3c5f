/*
 * Bundles one action's icon, label, enabled state, click handler and a loading flag that defaults
 * to false.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

private data class TransactionSuccessActionSpec(
    val icon: ImageVector,
    val label: String,
    val enabled: Boolean,
    val onClick: () -> Unit,
    val loading: Boolean = false,
)

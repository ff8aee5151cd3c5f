package com.garleza.superapp.ui.screens

import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * A service an organization asks for, switched on and off by tapping.
 */
@Composable
internal fun ServiceChip(label: String, checked: Boolean, onToggle: () -> Unit) {
    FilterChip(selected = checked, onClick = onToggle, label = { Text(label) })
}

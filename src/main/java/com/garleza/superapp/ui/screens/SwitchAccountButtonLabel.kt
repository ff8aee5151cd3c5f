package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/**
 * The switch-account button's label, as the caller words it.
 */
@Composable
internal fun RowScope.SwitchAccountButtonLabel(label: String) {
    Text(
        text = label,
        fontWeight = FontWeight.Medium,
    )
}

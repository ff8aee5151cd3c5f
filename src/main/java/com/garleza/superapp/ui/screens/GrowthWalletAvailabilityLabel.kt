/*
 * Draws a growth wallet availability label whose text and colour come from the caller, in a small
 * bold label style.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun ColumnScope.GrowthWalletAvailabilityLabel(
    text: String,
    tint: Color,
) {
    // The label uses the theme's labelMedium style in SemiBold, with 10dp of padding on the sides
    // and 6dp above and below.
    Text(
        text = text,
        style = MaterialTheme.typography.labelMedium,
        color = tint,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
    )
}

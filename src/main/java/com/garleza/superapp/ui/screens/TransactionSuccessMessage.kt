/*
 * Shows a message as one centered, padded line of text in the colour the caller passes. The
 * composable holds no state, so the caller decides when it appears and what it says.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
internal fun TransactionSuccessMessage(activeMessage: String, successGreen: Color) {
    Text(
        activeMessage,
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
        color = successGreen,
        style = MaterialTheme.typography.bodyMedium,
        textAlign = TextAlign.Center
    )
}

/*
 * Fills the confirm button's content row. While busy it shows a small white 16dp spinner in place
 * of the label, otherwise the white "Confirm cash paid" text. White is set explicitly on both so
 * they contrast with the green button.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.ConfirmCashPaidButtonContent(
    busy: Boolean,
) {
    if (busy) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = Color.White,
            strokeWidth = 2.dp,
        )
    } else {
        Text(
            text = "Confirm cash paid",
            color = Color.White,
        )
    }
}

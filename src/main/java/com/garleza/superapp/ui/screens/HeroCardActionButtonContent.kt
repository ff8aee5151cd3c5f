/*
 * Fills an action button's content row. While actionLoading is true it shows a small white 16dp
 * spinner, otherwise the caller's label. The label has no color of its own, so it takes the
 * content color the enclosing button provides.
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
internal fun RowScope.HeroCardActionButtonContent(
    actionLoading: Boolean,
    actionLabel: String,
) {
    if (actionLoading) {
        CircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = Color.White,
            strokeWidth = 2.dp,
        )
    } else {
        Text(text = actionLabel)
    }
}

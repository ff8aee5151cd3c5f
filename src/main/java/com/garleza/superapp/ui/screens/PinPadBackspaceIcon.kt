/*
 * Draws the backspace key's icon, tinted from the color scheme's onSurface color. isBusy is fixed
 * when the object is built, but pin.value is read during composition, so the tint follows changes
 * to the pin through recomposition.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backspace
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PinPadBackspaceIcon(
    private val colors: ColorScheme,
    private val isBusy: Boolean,
    private val pin: MutableState<String>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Dimmed while busy or when there is nothing to delete
        Icon(
            Icons.Filled.Backspace,
            contentDescription = null,
            tint = colors.onSurface.copy(alpha = if (isBusy || pin.value.isEmpty()) 0.3f else 0.78f)
        )
    }
}

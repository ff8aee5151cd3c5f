/*
 * Composable content for the pin pad's biometric button: a fingerprint icon, optionally followed
 * by a one-line label from resources. The availability flag, layout flags and tint are fixed when
 * the object is built, so a new instance is needed for any of them to change. It only draws:
 * onBiometric is checked for null here but never called.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garleza.superapp.R

internal class PinPadBiometricRow(
    private val biometricAvailable: Boolean,
    private val onBiometric: (() -> Unit)?,
    private val compactWidth: Boolean,
    private val shortHeight: Boolean,
    private val actionTint: Color,
    private val veryShortHeight: Boolean
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Both conditions must hold, or nothing is emitted at all. A null callback hides the
        // content even when biometrics are available.
        if (biometricAvailable && onBiometric != null) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Filled.Fingerprint,
                    contentDescription = null,
                    modifier = Modifier.size(if (compactWidth || shortHeight) 20.dp else 24.dp),
                    tint = actionTint
                )
                // The label is hidden on narrow or very short layouts, leaving only the icon
                if (!compactWidth && !veryShortHeight) {
                    // A long translated label is cut to one line with an ellipsis instead of
                    // wrapping and growing the button.
                    Text(
                        stringResource(R.string.lock_biometric_action),
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.Medium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}

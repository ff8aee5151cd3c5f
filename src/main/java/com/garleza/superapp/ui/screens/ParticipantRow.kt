/*
 * Draws one list row for a payment participant: a type icon, its name and code, and an unavailable
 * notice when transfers are off. Transfer availability sets both the icon tint and whether the
 * notice appears, so a disabled participant shows a greyed icon with an error-coloured label.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.PhoneIphone
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garleza.superapp.R
import com.garleza.superapp.api.NpsDestinationType
import com.garleza.superapp.api.NpsParticipantView

@Composable
internal fun ParticipantRow(participant: NpsParticipantView) {
    Row(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only BANK gets the bank icon; every other destination type, mobile money included, falls
        // back to the phone icon. The logo key serves as the icon's accessibility description.
        Icon(
            imageVector = if (participant.destinationType == NpsDestinationType.BANK) {
                Icons.Filled.AccountBalance
            } else {
                Icons.Filled.PhoneIphone
            },
            contentDescription = participant.logoKey,
            tint = if (participant.transferAvailable) {
                Color(0xFFD7332C)
            } else {
                // Unavailable participants get the theme's on-surface colour at 38% opacity, which
                // dims the icon.
                MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
            },
        )
        // Weight 1 lets the text column take all leftover width, which pushes the unavailable
        // notice to the row's end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            Text(
                participant.name,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                participant.participantCode,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
            )
        }
        // Shown only when transfers are unavailable, matching the dimmed icon tint.
        if (!participant.transferAvailable) {
            Text(
                stringResource(R.string.payment_participant_unavailable),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.error,
            )
        }
    }
}

/*
 * A composable card body that shows a nearby agent as stacked rows spaced 4dp apart: a title, the
 * resolved code, and an optional location row. The title and the location each come from
 * firstNonBlank applied to two candidate values. The location row is left out entirely when that
 * call returns null.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garleza.superapp.api.AgentDirectoryEntryView

internal class NearbyAgentCardContent(
    private val nearbyAgent: AgentDirectoryEntryView,
    private val resolvedCode: String,
) {

    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // When firstNonBlank returns null, the title becomes an empty string, so the first row
            // still takes its place in the column; long names are cut to one line with an
            // ellipsis.
            Text(
                text = firstNonBlank(nearbyAgent.fullName, resolvedCode) ?: "",
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The code is always shown as given, in the primary colour and with no line limit.
            Text(
                text = resolvedCode,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.primary,
            )
            // This row exists only when firstNonBlank returns non-null for address and masked
            // number, and it is drawn at 64% opacity of onSurface.
            firstNonBlank(nearbyAgent.address, nearbyAgent.maskedMsisdn)?.let { readableLocation ->
                Text(
                    text = readableLocation,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.64f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

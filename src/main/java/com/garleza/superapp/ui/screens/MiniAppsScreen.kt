/*
 * Renders a list of mini-app services as tappable cards under a title and intro text, with a
 * placeholder card when the list is empty. ServicesScreen keeps no state of its own and only reads
 * the manifests it is given. A tap on a card passes that manifest's miniAppId to onOpenMiniApp,
 * and the caller decides what opening means. Colors come from the current MaterialTheme, and the
 * visible text comes from string resources except the empty-state message.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garleza.shared.miniapps.MiniAppManifest
import com.garleza.superapp.R

/**
 * Recomposes whenever the caller supplies a new services list, so the caller owns loading and
 * refreshing the manifests.
 */
@Composable
fun ServicesScreen(
    services: List<MiniAppManifest>,
    onOpenMiniApp: (String) -> Unit,
) {
    // The 12dp spacing applies between every child, so the title, the body text and each service
    // card are evenly separated.
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.services_title),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.SemiBold
        )
        Text(
            text = stringResource(R.string.services_body),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.72f)
        )

        // The gradient depends only on theme colors, so every card gets an identical brush even
        // though it is rebuilt on each loop pass.
        services.forEach { service ->
            val cardGradient = Brush.horizontalGradient(
                colors = listOf(
                    MaterialTheme.colorScheme.primary.copy(alpha = 0.15f),
                    MaterialTheme.colorScheme.surface
                )
            )
            // The whole card is the tap target, and the only data that leaves this screen is the
            // miniAppId of the tapped manifest.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onOpenMiniApp(service.miniAppId) },
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
            ) {
                Row(
                    modifier = Modifier.padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // The Spacer acts as a 44dp round badge. Clipping before background keeps the
                    // gradient inside the circle rather than filling a square.
                    Spacer(
                        modifier = Modifier
                            .size(44.dp)
                            .clip(CircleShape)
                            .background(cardGradient)
                    )
                    Spacer(modifier = Modifier.size(12.dp))
                    // weight(1f) lets the name and version column take all width left over, which
                    // pushes the "open" label to the card's right edge.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = service.displayName,
                            fontWeight = FontWeight.SemiBold
                        )
                        // The version is passed as a format argument, so the services_version
                        // resource decides how it is worded around the number.
                        Text(
                            text = stringResource(R.string.services_version, service.version),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.68f)
                        )
                    }
                    Text(
                        text = stringResource(R.string.action_open),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }
        }

        // With an empty list the loop above draws nothing, so only the header and this card
        // appear.
        if (services.isEmpty()) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp)
            ) {
                Text(
                    modifier = Modifier.padding(14.dp),
                    text = "No services available yet. Pull a new release or retry sync."
                )
            }
        }
    }
}

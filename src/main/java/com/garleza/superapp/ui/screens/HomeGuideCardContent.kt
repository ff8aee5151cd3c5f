/*
 * Renders one step of a home-screen guide card. The data class bundles the card's gradient, colour
 * scheme, string resource ids, step position and two callbacks, and its Content extension draws
 * text, a step badge, a hint and two buttons. The dismiss button calls onDismiss and the primary
 * button calls onNext, so the caller advances or closes the guide. The primary label comes from
 * HomeGuideCardButtonLabel, fed from the same instance.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garleza.superapp.R

/**
 * stepIndex is zero-based while stepCount is a total, and titleRes and bodyRes must name string
 * resources. As a data class, equality includes the two lambdas, so fresh lambda instances make
 * otherwise equal cards unequal.
 */
internal data class HomeGuideCardContent(
    val gradient: Brush,
    val scheme: ColorScheme,
    val titleRes: Int,
    val bodyRes: Int,
    val stepIndex: Int,
    val stepCount: Int,
    val onDismiss: () -> Unit,
    val onNext: () -> Unit,
    val primaryActionLabel: String,
    val isLastStep: Boolean
) {
    @Composable
    fun ColumnScope.Content() {
        // The gradient is applied before the padding, so it also fills the 18dp padded border.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(gradient)
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The text column's weight(1f) takes the width left after the badge is measured, so
            // long titles wrap instead of pushing the badge off the card.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    Text(
                        text = stringResource(R.string.home_guide_badge),
                        color = scheme.primary,
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = stringResource(titleRes),
                        color = scheme.onSurface,
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold
                    )
                    Text(
                        text = stringResource(bodyRes),
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }

                // A 999dp corner radius exceeds half the badge height, so the shape draws as a
                // pill. Clipping comes before the 78%-alpha background so the fill follows that
                // shape.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(999.dp))
                        .background(scheme.surfaceVariant.copy(alpha = 0.78f))
                        .padding(horizontal = 10.dp, vertical = 6.dp)
                ) {
                    // stepIndex is shifted by one for display; stepIndex 0 with stepCount 4 passes
                    // 1 and 4 to the format.
                    Text(
                        text = stringResource(
                            R.string.home_guide_step_format,
                            stepIndex + 1,
                            stepCount
                        ),
                        color = scheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }

            // Drawn at 70% alpha, so the hint reads fainter than the body text.
            Text(
                text = stringResource(R.string.home_guide_reopen_hint),
                color = scheme.onSurfaceVariant.copy(alpha = 0.70f),
                style = MaterialTheme.typography.bodySmall
            )

            // Both buttons carry weight(1f), so they split the width equally after the 10dp gap.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                OutlinedButton(
                    onClick = onDismiss,
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(99.dp)
                ) {
                    Text(stringResource(R.string.home_guide_dismiss))
                }

                // The container uses the passed scheme rather than the theme's button default, and
                // the label uses onPrimary from that same scheme to keep the pair matched.
                Button(
                    onClick = onNext,
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(99.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = scheme.primary)
                ) {
                    // isLastStep is passed on as given and is not derived from stepIndex or
                    // stepCount.
                    HomeGuideCardButtonLabel(
                        primaryActionLabel = primaryActionLabel,
                        isLastStep = isLastStep,
                        scheme = scheme
                    )
                }
            }
        }
    }
}

/** The guide's primary button label; the last step's label is set bolder, as it ends the guide. */
@Composable
internal fun HomeGuideCardButtonLabel(primaryActionLabel: String, isLastStep: Boolean, scheme: ColorScheme) {
    Text(
        text = primaryActionLabel,
        color = scheme.onPrimary,
        fontWeight = if (isLastStep) FontWeight.Bold else FontWeight.SemiBold
    )
}

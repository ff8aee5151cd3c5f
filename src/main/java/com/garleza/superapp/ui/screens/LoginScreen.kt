/*
 * Draws a stateless sign-in screen in Compose: a gradient backdrop, a title and tagline header,
 * and a card with the sign-in text, an optional error and the action buttons. The caller owns all
 * state and receives every tap through the onLogin, onRegister and onSwitchAccount lambdas. Only
 * the scroll position is remembered here. Padding, spacing, button height and type styles shrink
 * on narrow or short screens, and colors, elevation and border strength depend on whether the
 * theme background is dark.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garleza.superapp.R

/**
 * A null errorMessage hides the error line. While isBusy is true, every button is disabled. The
 * switch-account button appears only when both its label and its callback are non-null.
 */
@Composable
fun LoginScreen(
    errorMessage: String?,
    isBusy: Boolean,
    registerActionLabel: String,
    switchAccountActionLabel: String? = null,
    onLogin: () -> Unit,
    onRegister: () -> Unit,
    onSwitchAccount: (() -> Unit)? = null
) {
    val colors = MaterialTheme.colorScheme
    // Darkness is judged from the theme's background color, not the system setting, so a custom
    // scheme is classified by its actual colors. For example, a near-black background with
    // luminance 0.05 counts as dark and makes the content color white.
    val isDark = colors.background.luminance() < 0.5f
    val contentColor = if (isDark) Color.White else colors.onBackground
    // Secondary text keeps more opacity on dark backgrounds (0.9) than on light ones (0.74).
    val secondaryTextColor = contentColor.copy(alpha = if (isDark) 0.9f else 0.74f)
    val configuration = LocalConfiguration.current
    // Both thresholds are in dp. A 360x640 screen is not compact width, because 360 is not below
    // 360, but it is short height, so it gets 14dp padding and 48dp buttons.
    val isCompactWidth = configuration.screenWidthDp < 360
    val isShortHeight = configuration.screenHeightDp < 700
    val contentPadding = if (isCompactWidth || isShortHeight) 14.dp else 20.dp
    val buttonHeight = if (isShortHeight) 48.dp else 52.dp

    // With no start or end offsets, linearGradient runs diagonally from the top-left corner across
    // the whole box. The dark variant ends in a primary tint, while the light variant starts with
    // one and fades to the plain background.
    val background = Brush.linearGradient(
        colors = if (isDark) {
            listOf(
                colors.background,
                colors.surfaceVariant,
                colors.primary.copy(alpha = 0.62f)
            )
        } else {
            listOf(
                colors.primary.copy(alpha = 0.16f),
                colors.primaryContainer.copy(alpha = 0.68f),
                colors.background
            )
        }
    )

    // Padding comes after background, so the gradient fills the full screen while the content is
    // inset.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(background)
            .padding(contentPadding),
        contentAlignment = Alignment.TopStart
    ) {
        // The vertical scroll keeps the card reachable when the header and buttons are taller than
        // the screen. The spacedBy value sets the gap between the header and the card.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(if (isShortHeight) 20.dp else 42.dp)
        ) {
        Column(
            modifier = Modifier.padding(top = if (isShortHeight) 12.dp else 40.dp),
            verticalArrangement = Arrangement.Top
        ) {
            // The title may wrap to two lines before it is cut off with an ellipsis.
            Text(
                text = stringResource(R.string.app_name),
                color = contentColor,
                fontWeight = FontWeight.ExtraBold,
                style = if (isCompactWidth) {
                    MaterialTheme.typography.headlineLarge
                } else {
                    MaterialTheme.typography.displaySmall
                },
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = stringResource(R.string.login_tagline),
                color = secondaryTextColor,
                style = if (isCompactWidth) {
                    MaterialTheme.typography.bodyLarge
                } else {
                    MaterialTheme.typography.titleMedium
                },
                maxLines = 3,
                overflow = TextOverflow.Ellipsis
            )
        }

        // In dark mode the card drops its shadow and relies on a stronger outline to stand apart
        // from the background.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(
                containerColor = colors.surface,
                contentColor = colors.onSurface
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = if (isDark) 0.dp else 8.dp),
            border = BorderStroke(1.dp, colors.outline.copy(alpha = if (isDark) 0.46f else 0.22f))
        ) {
            // Inside the card, padding and row spacing shrink on compact screens, using the same
            // width and height flags as the outer layout.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(if (isCompactWidth || isShortHeight) 14.dp else 18.dp),
                verticalArrangement = Arrangement.spacedBy(if (isShortHeight) 8.dp else 10.dp)
            ) {
                Text(
                    text = stringResource(R.string.login_title),
                    color = colors.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge
                )
                Text(
                    text = stringResource(R.string.login_body),
                    color = colors.onSurface.copy(alpha = 0.75f),
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 4,
                    overflow = TextOverflow.Ellipsis
                )
                // An empty but non-null message still adds a row and its spacedBy gap.
                if (errorMessage != null) {
                    Text(
                        text = errorMessage,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
                // Disabling the button while busy stops repeated taps from firing onLogin again.
                // The busy flag is also passed to the label.
                Button(
                    onClick = onLogin,
                    enabled = !isBusy,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(buttonHeight),
                    colors = ButtonDefaults.buttonColors(containerColor = colors.primary)
                ) {
                    LoginButtonLabel(isBusy = isBusy)
                }
                // surfaceVariant colors mark this as the secondary action next to the
                // primary-colored sign-in button.
                Button(
                    onClick = onRegister,
                    enabled = !isBusy,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(buttonHeight),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = colors.surfaceVariant,
                        contentColor = colors.onSurfaceVariant
                    )
                ) {
                    RegisterButtonLabel(label = registerActionLabel)
                }
                // Checking both values lets Kotlin smart-cast onSwitchAccount to a non-null lambda
                // for onClick.
                if (switchAccountActionLabel != null && onSwitchAccount != null) {
                    OutlinedButton(
                        onClick = onSwitchAccount,
                        enabled = !isBusy,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(buttonHeight)
                    ) {
                        SwitchAccountButtonLabel(label = switchAccountActionLabel)
                    }
                }
                // The disclaimer is the only child centered horizontally; the other children stay
                // start-aligned.
                Text(
                    text = stringResource(R.string.login_disclaimer),
                    color = colors.onSurface.copy(alpha = 0.6f),
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )
            }
        }
        }
    }
}

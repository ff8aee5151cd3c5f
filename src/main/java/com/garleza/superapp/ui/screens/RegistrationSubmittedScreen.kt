/*
 * Lays out a scrollable confirmation page after a registration is sent: a check icon, a fixed
 * heading, the caller's title and body, an optional reference and a button back to login. It holds
 * no state. All content comes from its parameters and string resources, and its only action is
 * onBackToLogin.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.garleza.superapp.R

/**
 * Confirmation after a registration was sent: what was registered, what happens next, and the
 * reference when the service gave one.
 */
@Composable
fun RegistrationSubmittedScreen(
    title: String,
    body: String,
    reference: String?,
    onBackToLogin: () -> Unit,
) {
    // The content scrolls so a long body stays reachable, and items are spaced 14dp apart.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is decorative; its null contentDescription lets screen readers skip it.
        Icon(
            imageVector = Icons.Filled.CheckCircle,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary,
            modifier = Modifier.size(64.dp),
        )
        // This heading comes from resources and is the same whatever was registered; the caller's
        // title follows it.
        Text(
            text = stringResource(R.string.register_submitted_title),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
            textAlign = TextAlign.Center,
        )
        Text(text = title, style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
        // The body is drawn at 74% of the onBackground colour's opacity, which sets it apart from
        // the title.
        Text(
            text = body,
            color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.74f),
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        // A null, empty or whitespace-only reference hides the line entirely rather than
        // formatting a blank reference.
        if (!reference.isNullOrBlank()) {
            // The reference is passed as the format argument of register_reference_format.
            Text(
                text = stringResource(R.string.register_reference_format, reference),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        // The button fills the width. The screen only reports the click, and navigation is left to
        // the caller.
        Button(onClick = onBackToLogin, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.register_back_to_login), fontWeight = FontWeight.SemiBold)
        }
    }
}

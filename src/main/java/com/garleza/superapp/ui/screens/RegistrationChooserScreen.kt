/*
 * Shows a scrolling screen with a back arrow, a headline and two tappable cards, and reports the
 * user's choice through one of its three callbacks. It keeps no state of its own, so every
 * navigation step is left to the caller.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garleza.superapp.R

/**
 * Picks what to register: a customer account or an organization.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegistrationChooserScreen(
    title: String,
    onBack: () -> Unit,
    onCustomer: () -> Unit,
    onOrganization: () -> Unit,
) {
    // The Scaffold's inner padding is applied before verticalScroll, which keeps the content clear
    // of the top bar. The 20dp padding after the scroll insets the scrolled content itself.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The icon carries a content description so that screen readers announce
                        // the back button.
                        Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = stringResource(R.string.action_back))
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(
                text = stringResource(R.string.register_choose_headline),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall,
            )
            // The body text is drawn at 74% of the onBackground colour's opacity, which sets it
            // below the headline.
            Text(
                text = stringResource(R.string.register_choose_body),
                color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.74f),
                style = MaterialTheme.typography.bodyMedium,
            )
            // The two cards differ only in their text and callback. Each passes its handler
            // straight through with no checks of its own.
            RegistrationOptionCard(
                title = stringResource(R.string.register_customer_option_title),
                body = stringResource(R.string.register_customer_option_body),
                onClick = onCustomer,
            )
            RegistrationOptionCard(
                title = stringResource(R.string.register_organization_option_title),
                body = stringResource(R.string.register_organization_option_body),
                onClick = onOrganization,
            )
        }
    }
}

@Composable
private fun RegistrationOptionCard(title: String, body: String, onClick: () -> Unit) {
    // clickable is on the card's modifier, so a tap anywhere on the card fires onClick, not only a
    // tap on its text.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(18.dp),
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(text = title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
            // The body is dimmed to 72% of the onSurface colour, slightly below the screen's own
            // body text at 74%.
            Text(
                text = body,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.72f),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

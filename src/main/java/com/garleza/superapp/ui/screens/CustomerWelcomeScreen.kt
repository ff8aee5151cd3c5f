package com.garleza.superapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.garleza.superapp.R

/**
 * First screen for a customer with no account remembered on this device: sign in with identifier
 * and password, register, or go to the business login. The caller owns the error and busy state.
 */
@Composable
fun CustomerWelcomeScreen(
    error: String?,
    isBusy: Boolean,
    onSignIn: (String, String) -> Unit,
    onBusinessLogin: () -> Unit,
    onRegister: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            text = stringResource(R.string.customer_login_product_label),
            color = colors.primary,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge,
        )
        Text(
            text = stringResource(R.string.customer_login_welcome_title),
            color = colors.onBackground,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineMedium,
        )
        Text(
            text = stringResource(R.string.customer_login_welcome_body),
            color = colors.onBackground.copy(alpha = 0.74f),
            style = MaterialTheme.typography.bodyLarge,
        )
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = colors.surface, contentColor = colors.onSurface),
        ) {
            Column(
                modifier = Modifier.padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(
                    text = stringResource(R.string.customer_login_embedded_title),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge,
                )
                Text(
                    text = stringResource(R.string.customer_login_embedded_body),
                    color = colors.onSurface.copy(alpha = 0.75f),
                    style = MaterialTheme.typography.bodyMedium,
                )
                CustomerPasswordSignInForm(
                    initialIdentifier = "",
                    identifierEditable = true,
                    submitLabel = stringResource(R.string.customer_login_embedded_submit),
                    error = error,
                    isBusy = isBusy,
                    onSignIn = onSignIn,
                )
                Text(
                    text = stringResource(R.string.customer_login_embedded_notice),
                    color = colors.onSurface.copy(alpha = 0.6f),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        OutlinedButton(
            onClick = onRegister,
            enabled = !isBusy,
            modifier = Modifier.fillMaxWidth(),
        ) {
            RegisterButtonLabel(label = stringResource(R.string.login_register_action))
        }
        TextButton(
            onClick = onBusinessLogin,
            enabled = !isBusy,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(stringResource(R.string.login_register_business_action))
        }
        Text(
            text = stringResource(R.string.customer_login_privacy_notice),
            modifier = Modifier.align(Alignment.CenterHorizontally),
            color = colors.onBackground.copy(alpha = 0.6f),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

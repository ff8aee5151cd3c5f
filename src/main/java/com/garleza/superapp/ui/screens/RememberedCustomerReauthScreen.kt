package com.garleza.superapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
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
import com.garleza.superapp.auth.RememberedCustomerAccount

/**
 * Password sign-in again for the remembered customer, when the PIN can no longer restore the
 * session. The identifier is fixed when known; the user may instead switch to another account.
 */
@Composable
fun RememberedCustomerReauthScreen(
    account: RememberedCustomerAccount,
    identifier: String?,
    error: String?,
    isBusy: Boolean,
    onSignIn: (String, String) -> Unit,
    onUseAnotherAccount: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(72.dp)
                .background(colors.primaryContainer, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = account.initials.take(2).uppercase(),
                color = colors.primary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
            )
        }
        Text(
            text = account.displayLabel,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
        )
        Text(
            text = stringResource(R.string.customer_login_reauth_title),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall,
            textAlign = TextAlign.Center,
        )
        Text(
            text = stringResource(R.string.customer_login_reauth_body),
            color = colors.onBackground.copy(alpha = 0.74f),
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            colors = CardDefaults.cardColors(containerColor = colors.surface, contentColor = colors.onSurface),
        ) {
            Column(modifier = Modifier.padding(18.dp)) {
                CustomerPasswordSignInForm(
                    initialIdentifier = identifier.orEmpty(),
                    identifierEditable = identifier.isNullOrBlank(),
                    submitLabel = stringResource(R.string.customer_login_continue_sign_in),
                    error = error,
                    isBusy = isBusy,
                    onSignIn = onSignIn,
                )
            }
        }
        TextButton(onClick = onUseAnotherAccount, enabled = !isBusy) {
            Text(stringResource(R.string.customer_login_use_another_account))
        }
    }
}

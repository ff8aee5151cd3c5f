package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.garleza.superapp.R

/**
 * Identifier and password fields with the submit button, shared by the welcome and re-auth
 * screens. Blank fields show the validation notice instead of calling onSignIn; otherwise the
 * trimmed identifier and the password are handed on.
 */
@Composable
internal fun CustomerPasswordSignInForm(
    initialIdentifier: String,
    identifierEditable: Boolean,
    submitLabel: String,
    error: String?,
    isBusy: Boolean,
    onSignIn: (String, String) -> Unit,
) {
    var identifier by rememberSaveable { mutableStateOf(initialIdentifier) }
    var password by rememberSaveable(init = CustomerCredentialPasswordState)
    var showPassword by rememberSaveable { mutableStateOf(false) }
    var validationError by rememberSaveable(init = CustomerCredentialValidationState)
    val validationMessage = stringResource(R.string.customer_login_embedded_validation)

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        OutlinedTextField(
            value = identifier,
            onValueChange = {
                identifier = it
                validationError = null
            },
            label = { Text(stringResource(R.string.customer_login_embedded_identifier_label)) },
            singleLine = true,
            enabled = identifierEditable && !isBusy,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = password,
            onValueChange = {
                password = it
                validationError = null
            },
            label = { Text(stringResource(R.string.customer_login_embedded_password_label)) },
            singleLine = true,
            enabled = !isBusy,
            visualTransformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            trailingIcon = {
                IconButton(onClick = { showPassword = !showPassword }) {
                    Icon(
                        imageVector = if (showPassword) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                        contentDescription = stringResource(R.string.customer_login_embedded_toggle),
                    )
                }
            },
            modifier = Modifier.fillMaxWidth(),
        )
        val message = validationError ?: error
        if (!message.isNullOrBlank()) {
            Text(
                text = message,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Button(
            onClick = {
                if (identifier.isBlank() || password.isBlank()) {
                    validationError = validationMessage
                } else {
                    onSignIn(identifier.trim(), password)
                }
            },
            enabled = !isBusy,
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
        ) {
            Text(
                text = if (isBusy) stringResource(R.string.action_processing) else submitLabel,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

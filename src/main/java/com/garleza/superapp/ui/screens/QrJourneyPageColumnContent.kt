/*
 * Shows the payee and amount that a scanned QR code resolved to, above a payment form with amount,
 * reference, description and PIN fields and a pay button. The composable keeps no state of its
 * own: each field shows the value passed in and sends every edit straight to its callback. The
 * caller therefore owns the form state and must pass the updated strings back, or typed text will
 * not appear. A payment starts only through onPay, and the button stays disabled while
 * isSubmitting is true.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.garleza.superapp.R

// Card content of the QR payment step: resolved payee summary plus the payment form.
@Composable
internal fun ColumnScope.QrJourneyPageColumnContent(
    payeeLabel: String,
    resolvedAmountLabel: String,
    payAmount: String,
    onPayAmountChanged: (String) -> Unit,
    payReference: String,
    onPayReferenceChanged: (String) -> Unit,
    payDescription: String,
    onPayDescriptionChanged: (String) -> Unit,
    payPin: String,
    onPayPinChanged: (String) -> Unit,
    isSubmitting: Boolean,
    onPay: () -> Unit,
) {
        // This Column is nested inside the caller's ColumnScope, so its children get 12dp padding
        // and 8dp gaps without changing the outer layout.
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
                    Text(stringResource(R.string.qr_resolved_title), style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
                    Text(payeeLabel, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                    // resolvedAmountLabel is inserted into the string resource as a format
                    // argument, and the text is drawn at 70% alpha so it reads as secondary to the
                    // payee line.
                    Text(
                        stringResource(R.string.qr_amount_summary, resolvedAmountLabel),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
                    )
                    // The amount is free text on the default keyboard, and this screen does not
                    // check or convert it.
                    OutlinedTextField(
                        value = payAmount,
                        onValueChange = onPayAmountChanged,
                        label = { Text(stringResource(R.string.qr_amount)) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    OutlinedTextField(
                        value = payReference,
                        onValueChange = onPayReferenceChanged,
                        label = { Text(stringResource(R.string.qr_reference)) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    OutlinedTextField(
                        value = payDescription,
                        onValueChange = onPayDescriptionChanged,
                        label = { Text(stringResource(R.string.qr_description)) },
                        singleLine = true,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // Keyed on onPayPinChanged, this wrapper is rebuilt only when a different
                    // callback instance arrives, so the PIN field gets the same lambda across
                    // recompositions.
                    val onPinValueChange = remember(onPayPinChanged) {
                        { value: String -> onPayPinChanged(value) }
                    }
                    // The password transformation only masks what is drawn, so payPin still holds
                    // the plain digits. NumberPassword asks for a numeric keypad but does not
                    // limit which characters are accepted.
                    OutlinedTextField(
                        value = payPin,
                        onValueChange = onPinValueChange,
                        label = { Text(stringResource(R.string.qr_pin_label)) },
                        singleLine = true,
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // The button is disabled while isSubmitting is true, so it stops repeat taps
                    // only if the caller sets that flag as soon as a payment starts.
                    Button(
                        onClick = onPay,
                        enabled = !isSubmitting,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Text(stringResource(R.string.qr_pay_now))
                    }
        }
}

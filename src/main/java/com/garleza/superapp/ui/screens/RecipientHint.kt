/*
 * Renders one line of help text under the recipient field. The text is chosen from string
 * resources by recipient mode, by whether a self phone number exists and by whether a contact name
 * was picked.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.garleza.superapp.R

@Composable
internal fun RecipientHint(
    recipientMode: AirtimeRecipientMode,
    hasSelfPhone: Boolean,
    selectedContactName: MutableState<String>,
) {
    // The first match wins. SELF shows either the hint or the missing text; otherwise a non-blank
    // contact name is shown, else the generic help.
    val hint = when {
        recipientMode == AirtimeRecipientMode.SELF && hasSelfPhone -> stringResource(R.string.payment_airtime_self_number_hint)
        recipientMode == AirtimeRecipientMode.SELF -> stringResource(R.string.payment_airtime_self_number_missing)
        selectedContactName.value.isNotBlank() -> stringResource(R.string.payment_airtime_selected_contact, selectedContactName.value)
        else -> stringResource(R.string.payment_airtime_other_number_help)
    }
    Text(hint)
}

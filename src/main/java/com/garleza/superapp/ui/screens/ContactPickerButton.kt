/*
 * Shows a contacts icon button only in OTHER recipient mode and emits nothing in SELF mode.
 * Tapping it runs ContactPickerClick, which hides input and launches a phone-number pick through
 * the given launcher. Results go to whatever callback that launcher was registered with.
 */
package com.garleza.superapp.ui.screens

import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Contacts
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import com.garleza.superapp.R

@Composable
internal fun ContactPickerButton(
    recipientMode: AirtimeRecipientMode,
    isSubmitting: Boolean,
    keyboardController: SoftwareKeyboardController?,
    focusManager: FocusManager,
    contactPicker: ManagedActivityResultLauncher<Intent, ActivityResult>,
) {
    if (recipientMode == AirtimeRecipientMode.OTHER) {
        IconButton(
            onClick = ContactPickerClick(keyboardController, focusManager, contactPicker),
            enabled = !isSubmitting,
        ) {
            Icon(
                imageVector = Icons.Default.Contacts,
                contentDescription = stringResource(R.string.payment_airtime_pick_contact),
            )
        }
    }
}

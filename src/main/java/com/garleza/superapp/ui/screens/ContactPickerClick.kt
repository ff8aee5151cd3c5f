/*
 * Click action that hides the keyboard, clears focus and opens the system picker for phone entries
 * through the supplied launcher.
 */
package com.garleza.superapp.ui.screens

import android.content.Intent
import android.provider.ContactsContract
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.garleza.superapp.AppLockBypass

internal class ContactPickerClick(
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    private val contactPicker: ManagedActivityResultLauncher<Intent, ActivityResult>,
) : () -> Unit {
    override fun invoke() {
        keyboardController?.hide()
        focusManager.clearFocus(force = true)
        // This runs before launch because the picker activity puts this app in the background, and
        // the call applies to that next backgrounding.
        AppLockBypass.suppressNextBackgroundLock()
        contactPicker.launch(
            Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI),
        )
    }
}

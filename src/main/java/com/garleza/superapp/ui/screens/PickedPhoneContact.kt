/*
 * Reads a picked contact's phone number and name from an activity result by querying the URI it
 * returned.
 */
package com.garleza.superapp.ui.screens

import android.app.Activity
import android.content.Context
import android.provider.ContactsContract
import androidx.activity.result.ActivityResult

internal data class PickedPhoneContact(
    val displayName: String? = null,
    val phoneNumber: String
)

/** The phone row the contact picker returned (its number and the contact's name), or null when none was picked. */
internal fun readPickedPhoneContact(context: Context, result: ActivityResult): PickedPhoneContact? {
    /**
     * A cancelled result or a missing data URI returns null before any query runs.
     */
    val uri = result.data?.data?.takeIf { result.resultCode == Activity.RESULT_OK } ?: return null
    val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
    return runCatching {
        // Column 0 is the number and 1 the name, per projection order; a null cursor or any thrown
        // error yields null.
        context.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            if (!cursor.moveToFirst()) return@use null
            val number = cursor.getString(0)?.takeIf { it.isNotBlank() } ?: return@use null
            PickedPhoneContact(cursor.getString(1)?.takeIf { it.isNotBlank() }, number)
        }
    }.getOrNull()
}

/*
 * Renders one editable row of a batch money transfer: a numbered header with an optional remove
 * button, a recipient phone field with a contact-picker button, and an amount field. Every edit
 * writes a modified copy of the draft back into the shared drafts list at this row's index. The
 * picker button records this row's index in pendingContactIndex before launching the system
 * phone-number picker. While isSubmitting is true the remove and picker buttons are disabled, but
 * both text fields stay editable.
 */
package com.garleza.superapp.ui.screens

import android.content.Intent
import android.provider.ContactsContract
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garleza.superapp.R

/**
 * Callers must pass an index that is valid in drafts and that matches draft, because every write
 * goes to drafts[index].
 */
@Composable
internal fun ColumnScope.SendMoneyBatchRecipientContent(
    draft: SendMoneyBatchRecipientDraft,
    index: Int,
    drafts: SnapshotStateList<SendMoneyBatchRecipientDraft>,
    isSubmitting: Boolean,
    contactPicker: ManagedActivityResultLauncher<Intent, ActivityResult>,
    pendingContactIndex: MutableState<Int?>
) {
    Column(
        modifier = Modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label is one-based, so the draft at index 0 is shown as recipient 1.
            Text(
                text = stringResource(R.string.send_money_bulk_recipient_label, index + 1),
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold
            )
            // The remove action is only offered while more than two recipients are listed
            val removeEnabled = drafts.size > 2
            // With exactly two drafts no remove button appears, so this row can never shrink the
            // batch below two.
            if (removeEnabled) {
                // removeAt shifts every later draft down by one position in the list.
                TextButton(
                    onClick = { drafts.removeAt(index) },
                    enabled = !isSubmitting
                ) {
                    Text(stringResource(R.string.action_remove))
                }
            }
        }

        // Each edit replaces the element at index with a copy instead of mutating draft, so the
        // snapshot list registers the change. The picker button sets pendingContactIndex to this
        // row before launching an ACTION_PICK intent over contact phone numbers. The supporting
        // text appears only when normalizedRecipient is non-null.
        OutlinedTextField(
            value = draft.recipient,
            onValueChange = { drafts[index] = draft.copy(recipient = it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.common_recipient)) },
            trailingIcon = {
                IconButton(
                    onClick = {
                        pendingContactIndex.value = index
                        contactPicker.launch(
                            Intent(
                                Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI
                            )
                        )
                    },
                    enabled = !isSubmitting
                ) {
                    Icon(
                        imageVector = Icons.Filled.Person,
                        contentDescription = stringResource(R.string.action_pick_contact)
                    )
                }
            },
            supportingText = {
                draft.normalizedRecipient?.let { phone ->
                    Text(stringResource(R.string.send_money_phone_saved, phone))
                }
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            singleLine = true
        )

        // The amount is kept as raw text; the Decimal keyboard only suggests a layout, and nothing
        // here filters or parses the input.
        OutlinedTextField(
            value = draft.amount,
            onValueChange = { drafts[index] = draft.copy(amount = it) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.wallet_amount_label)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true
        )
    }
}

/*
 * Lays out the admin contact section of a registration card: a title, full name, email and phone
 * side by side, and an optional username. The four MutableState holders belong to the caller. Each
 * field shows the current value and sends edits back through a change handler built inside invoke,
 * so every recomposition makes new handler instances.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garleza.superapp.R

/**
 * Implementing the composable function type lets an instance go wherever content taking a
 * ColumnScope is expected, while holding no state of its own.
 */
internal class AdminContactCardContent(
    private val adminFullName: MutableState<String>,
    private val adminEmail: MutableState<String>,
    private val adminPhone: MutableState<String>,
    private val adminUsername: MutableState<String>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(
        cardScope: ColumnScope,
    ) {
        // The layout sits in its own full-width Column with 16dp padding and 10dp gaps between the
        // title, the name field, the email/phone row and the username field.
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The explicit SemiBold weight overrides whatever weight titleMedium carries.
            Text(
                text = stringResource(R.string.register_admin_contact_title),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleMedium
            )
            // Each field stores input as typed, with no trimming or validation here; only the phone is
            // normalised.
            OutlinedTextField(
                value = adminFullName.value,
                onValueChange = AdminFullNameChangeHandler(adminFullName),
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.register_admin_full_name)) },
                singleLine = true
            )
            // Both fields use weight(1f), so each gets half of the width left after the 10dp gap.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedTextField(
                    value = adminEmail.value,
                    onValueChange = AdminEmailChangeHandler(adminEmail),
                    modifier = Modifier.weight(1f),
                    label = { Text(stringResource(R.string.register_admin_email)) },
                    singleLine = true
                )
                // KeyboardType.Phone only picks the soft keyboard. The stored value is not
                // filtered to digits, but is put in +268 form once it reads as a mobile number.
                OutlinedTextField(
                    value = adminPhone.value,
                    onValueChange = AdminPhoneChangeHandler(adminPhone),
                    modifier = Modifier.weight(1f),
                    label = { Text(stringResource(R.string.register_admin_phone)) },
                    supportingText = { Text(stringResource(R.string.register_admin_phone_hint)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    singleLine = true,
                )
            }
            // Although the label marks it optional, a username left blank stays the empty string,
            // because nothing here maps blank input to null.
            OutlinedTextField(
                value = adminUsername.value,
                onValueChange = AdminUsernameChangeHandler(adminUsername),
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.register_admin_username_optional)) },
                singleLine = true
            )
        }
    }
}

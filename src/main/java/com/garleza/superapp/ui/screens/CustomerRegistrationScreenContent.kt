/*
 * Lays out a customer's personal-details form in Compose, binding ten caller-owned string states
 * to one input each. Typed text goes from a field's onValueChange into its state, and because each
 * field reads that state as its value, the field recomposes with the new text. First and last name
 * also feed the shared full-name state, so those three fields are coupled only through that state.
 * Gender and wealth source are picked from choice lists in dropdown fields, not typed as free
 * text.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.garleza.superapp.R

/**
 * Every field writes into the caller's state holders through its handler. Only the phone number
 * is normalised; nothing is validated here, so any checks belong to whoever owns these states.
 */
@Composable
internal fun CustomerRegistrationScreenContent(
    firstName: MutableState<String>,
    fullName: MutableState<String>,
    lastName: MutableState<String>,
    phoneNumber: MutableState<String>,
    email: MutableState<String>,
    nationalId: MutableState<String>,
    dateOfBirth: MutableState<String>,
    address: MutableState<String>,
    gender: MutableState<String>,
    wealthSource: MutableState<String>,
) {
    // The column fills the available width inside 16dp of padding, and the 10dp arrangement puts a
    // uniform gap between the title, each row and each full-width field.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.register_personal_details_title),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )

        // Both fields take weight 1f, so they split whatever width remains after the 10dp gap
        // equally. The other two-field rows use the same split.
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Editing the first or last name also rebuilds the full name
            OutlinedTextField(
                value = firstName.value,
                onValueChange = {
                    firstName.value = it
                    fullName.value = listOf(it, lastName.value).filter { value -> value.isNotBlank() }.joinToString(" ")
                },
                modifier = Modifier.weight(1f),
                label = { Text(stringResource(R.string.register_first_name)) },
                singleLine = true,
            )
            // Each name lambda stores its own new text first, then reads the other part from
            // state, so the full name is always built from the latest pair. Blank parts are
            // dropped before joining, but non-blank parts are not trimmed. For example, first
            // "Thandi" with last "" gives "Thandi" with no trailing space, first "Thandi" with
            // last "Dlamini" gives "Thandi Dlamini", and both blank gives "".
            OutlinedTextField(
                value = lastName.value,
                onValueChange = {
                    lastName.value = it
                    fullName.value = listOf(firstName.value, it).filter { value -> value.isNotBlank() }.joinToString(" ")
                },
                modifier = Modifier.weight(1f),
                label = { Text(stringResource(R.string.register_last_name)) },
                singleLine = true,
            )
        }
        // This handler is built with the full-name state alone, so a hand edit here never reaches
        // the first or last name. The next keystroke in either name field overwrites that edit
        // with the rebuilt join.
        OutlinedTextField(
            value = fullName.value,
            onValueChange = CustomerFullNameHandler(fullName),
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.register_full_name)) },
            singleLine = true,
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // KeyboardType.Phone only picks the on-screen keyboard. Text of any kind is accepted,
            // and stored in +268 form once it reads as an Eswatini mobile number.
            OutlinedTextField(
                value = phoneNumber.value,
                onValueChange = CustomerPhoneNumberHandler(phoneNumber),
                modifier = Modifier.weight(1f),
                label = { Text(stringResource(R.string.register_phone_number)) },
                supportingText = { Text(stringResource(R.string.register_phone_hint)) },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Phone,
                ),
                singleLine = true,
            )
            // No keyboard options are set here, so the default text keyboard is used. Whatever is
            // typed goes to the email state through its handler.
            OutlinedTextField(
                value = email.value,
                onValueChange = CustomerEmailHandler(email),
                modifier = Modifier.weight(1f),
                label = { Text(stringResource(R.string.register_email)) },
                singleLine = true,
            )
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            OutlinedTextField(
                value = nationalId.value,
                onValueChange = CustomerNationalIdHandler(nationalId),
                modifier = Modifier.weight(1f),
                label = { Text(stringResource(R.string.register_national_id)) },
                singleLine = true,
            )
            // The placeholder is shown only while the field is empty. It hints at a format, but
            // this composable does not parse or check the text against it.
            OutlinedTextField(
                value = dateOfBirth.value,
                onValueChange = CustomerDateOfBirthHandler(dateOfBirth),
                modifier = Modifier.weight(1f),
                label = { Text(stringResource(R.string.register_date_of_birth)) },
                placeholder = { Text(stringResource(R.string.register_date_of_birth_hint)) },
                singleLine = true,
            )
        }
        // With singleLine false and minLines 2, the field starts two lines tall and grows as text
        // is added. The Enter key inserts a line break, and that break is stored in the address
        // text.
        OutlinedTextField(
            value = address.value,
            onValueChange = CustomerAddressHandler(address),
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.register_address)) },
            singleLine = false,
            minLines = 2,
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The dropdown shows whatever string the gender state currently holds, and a selection
            // is written back through the gender handler. Its options are requested anew on every
            // recomposition.
            RegistrationDropdownField(
                value = gender.value,
                options = customerGenderChoices(),
                label = stringResource(R.string.register_gender),
                onValueChange = CustomerGenderHandler(gender),
                modifier = Modifier.weight(1f),
            )
            RegistrationDropdownField(
                value = wealthSource.value,
                options = wealthSourceChoices(),
                label = stringResource(R.string.register_wealth_source),
                onValueChange = CustomerWealthSourceHandler(wealthSource),
                modifier = Modifier.weight(1f),
            )
        }
    }
}

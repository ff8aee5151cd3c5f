/*
 * Draws an organization's registration form and writes every edit straight into the state holders
 * passed to the constructor, so the caller keeps ownership of the data and reads it back later.
 * Calling the instance as a composable builds one padded column with three sections: organization
 * details text fields, three service toggles backed by a shared list of codes, and contact and
 * address fields. Each text field shows its holder's current value, and its change callback stores
 * the new text unchanged, except the country field, whose changes go through CountryChangeHandler.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garleza.superapp.R

// Card content of the organization registration wizard: details, requested services and contact data.
internal class OrganizationRegistrationWizardColumnContent(
    private val organizationName: MutableState<String>,
    private val preferredShortCode: MutableState<String>,
    private val registrationNumber: MutableState<String>,
    private val taxNumber: MutableState<String>,
    private val requestedServices: SnapshotStateList<String>,
    private val contactPerson: MutableState<String>,
    private val contactEmail: MutableState<String>,
    private val contactPhone: MutableState<String>,
    private val addressLine1: MutableState<String>,
    private val addressLine2: MutableState<String>,
    private val city: MutableState<String>,
    private val country: MutableState<String>,
    private val notes: MutableState<String>,
) {
    /**
     * Uses the operator form, so a caller with an instance writes content(scope) inside a card.
     * Because every field reads a snapshot state value, typing into one field recomposes this
     * content with the new text. The passed scope is not used for the layout, which builds its own
     * full-width column with 16 dp padding and 10 dp gaps between rows.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        // The 10 dp spacing applies between every direct child, including the dividers and section
        // titles, so adding a child also adds a gap.
        androidx.compose.foundation.layout.Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    androidx.compose.material3.Text(text = androidx.compose.ui.res.stringResource(R.string.register_org_details_title), style = androidx.compose.material3.MaterialTheme.typography.titleMedium, fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold)
                    // The raw text is stored as typed, including leading or trailing spaces and an
                    // empty string. Any trimming or checks must happen wherever the holders are
                    // read.
                    androidx.compose.material3.OutlinedTextField(value = organizationName.value, onValueChange = { organizationName.value = it }, label = { androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(R.string.register_org_name)) }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                    // Top alignment keeps the two fields in line when one grows taller than the
                    // other.
                    androidx.compose.foundation.layout.Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        // weight(1f) on both fields of this row splits the row width evenly
                        // between them.
                        androidx.compose.material3.OutlinedTextField(value = preferredShortCode.value, onValueChange = { preferredShortCode.value = it }, label = { androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(R.string.register_preferred_short_code)) }, modifier = Modifier.weight(1f), singleLine = true)
                        androidx.compose.material3.OutlinedTextField(value = registrationNumber.value, onValueChange = { registrationNumber.value = it }, label = { androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(R.string.register_registration_number)) }, modifier = Modifier.weight(1f), singleLine = true)
                    }
                    androidx.compose.material3.OutlinedTextField(value = taxNumber.value, onValueChange = { taxNumber.value = it }, label = { androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(R.string.register_tax_number)) }, modifier = Modifier.fillMaxWidth(), singleLine = true)

                    // Marks the end of the details section and the start of the service toggles.
                    androidx.compose.material3.Divider()
                    androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(R.string.register_requested_services), style = androidx.compose.material3.MaterialTheme.typography.titleSmall, fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold)
                    androidx.compose.foundation.layout.Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        // The toggles share one list of codes. Each tap removes the code if the
                        // list holds it and adds it otherwise, so a code can appear at most once
                        // through these chips. Starting from an empty list, tapping Agent and then
                        // Biller gives ["AGENT", "BILLER"]. Tapping Agent again leaves ["BILLER"].
                        // The list keeps the order in which codes were added, not the on-screen
                        // order.
                        ServiceChip(
                            label = androidx.compose.ui.res.stringResource(R.string.register_service_agent),
                            checked = requestedServices.contains("AGENT"),
                            onToggle = {
                                if (requestedServices.contains("AGENT")) requestedServices.remove("AGENT") else requestedServices.add(
                                    "AGENT"
                                )
                            },
                        )
                        // The checked flag is recomputed from the list on each recomposition. A
                        // change to the SnapshotStateList triggers that recomposition, so the chip
                        // state always matches the list contents.
                        ServiceChip(
                            label = androidx.compose.ui.res.stringResource(R.string.register_service_merchant),
                            checked = requestedServices.contains("MERCHANT"),
                            onToggle = {
                                if (requestedServices.contains("MERCHANT")) requestedServices.remove("MERCHANT") else requestedServices.add(
                                    "MERCHANT"
                                )
                            },
                        )
                        // The code string here must match the string passed to contains and
                        // remove. If only one of them is changed, the chip can no longer be turned
                        // off.
                        ServiceChip(
                            label = androidx.compose.ui.res.stringResource(R.string.register_service_biller),
                            checked = requestedServices.contains("BILLER"),
                            onToggle = {
                                if (requestedServices.contains("BILLER")) requestedServices.remove("BILLER") else requestedServices.add(
                                    "BILLER"
                                )
                            },
                        )
                    }

                    // From here on, all fields belong to the contact and address section.
                    androidx.compose.material3.Divider()
                    androidx.compose.foundation.layout.Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        // Like the other paired rows, the contact person and email fields each
                        // take half the width. The email text is stored without any format check.
                        androidx.compose.material3.OutlinedTextField(value = contactPerson.value, onValueChange = { contactPerson.value = it }, label = { androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(R.string.register_contact_person)) }, modifier = Modifier.weight(1f), singleLine = true)
                        androidx.compose.material3.OutlinedTextField(value = contactEmail.value, onValueChange = { contactEmail.value = it }, label = { androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(R.string.register_contact_email)) }, modifier = Modifier.weight(1f), singleLine = true)
                    }
                    // The phone keyboard type only changes the on-screen keyboard. It does not
                    // filter characters, so pasted letters still reach the holder. The supporting
                    // text shows a sample format below the field.
                    androidx.compose.material3.OutlinedTextField(value = contactPhone.value, onValueChange = { contactPhone.value = it }, label = { androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(R.string.register_contact_phone)) }, supportingText = { androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(R.string.register_phone_placeholder)) }, modifier = Modifier.fillMaxWidth(), singleLine = true, keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = androidx.compose.ui.text.input.KeyboardType.Phone))
                    // The second address line uses the same direct assignment, so an empty value
                    // is stored as an empty string, not as null.
                    androidx.compose.material3.OutlinedTextField(value = addressLine1.value, onValueChange = { addressLine1.value = it }, label = { androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(R.string.register_address_line1)) }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                    androidx.compose.material3.OutlinedTextField(value = addressLine2.value, onValueChange = { addressLine2.value = it }, label = { androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(R.string.register_address_line2)) }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                    androidx.compose.foundation.layout.Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        // The city and country share one row. Only the country field uses a
                        // handler object for its changes.
                        androidx.compose.material3.OutlinedTextField(value = city.value, onValueChange = { city.value = it }, label = { androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(R.string.register_city)) }, modifier = Modifier.weight(1f), singleLine = true)
                        // A new CountryChangeHandler is created around the country holder on every
                        // recomposition. What it stores is decided by that class, so the value in
                        // country may differ from the typed text.
                        androidx.compose.material3.OutlinedTextField(value = country.value, onValueChange = CountryChangeHandler(country), label = { androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(R.string.register_country)) }, modifier = Modifier.weight(1f), singleLine = true)
                    }
                    // Because singleLine is not set, the notes field can hold line breaks.
                    // minLines = 2 reserves two lines of height even when the field is empty.
                    androidx.compose.material3.OutlinedTextField(value = notes.value, onValueChange = { notes.value = it }, label = { androidx.compose.material3.Text(androidx.compose.ui.res.stringResource(R.string.register_notes)) }, minLines = 2, modifier = Modifier.fillMaxWidth())
                }
    }
}

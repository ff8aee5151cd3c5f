/*
 * Shows a registration choice as a read-only outlined field that opens a menu of options. The
 * caller owns the chosen value and gets each pick through onValueChange; this function keeps only
 * whether the menu is open. On each composition the field text is looked up from the matching
 * choice's label resource.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

/**
 * A read-only field that opens a menu of the choices. It shows the chosen choice's label and hands
 * back its value; a value matching no choice shows as typed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun RegistrationDropdownField(
    value: String,
    options: List<RegistrationChoice>,
    label: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The menu's open state survives recomposition but is local, so it resets if the field leaves
    // composition.
    var expanded by remember { mutableStateOf(false) }
    // The first choice with an equal value wins, so duplicate values show the earlier label. With
    // no match this is null, and the raw value is shown: a value "other" that is not in options
    // shows as "other".
    val selected = options.firstOrNull { it.value == value }
    // Taps on the field flip expanded through onExpandedChange.
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }, modifier = modifier) {
        // The edit callback does nothing because readOnly blocks typing, so changes come only from
        // menu items.
        OutlinedTextField(
            value = selected?.let { stringResource(it.labelRes) } ?: value,
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            singleLine = true,
            modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable),
        )
        // Dismissing the menu, for example by tapping outside it, closes it without changing the
        // value.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Picking an item reports its value and then closes the menu. The shown label changes
            // only once the caller passes the new value back in.
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(stringResource(option.labelRes)) },
                    onClick = {
                        onValueChange(option.value)
                        expanded = false
                    },
                )
            }
        }
    }
}

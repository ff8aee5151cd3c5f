/*
 * Yields a new empty contact-name state, which RecipientChangeHandler blanks on each recipient
 * edit.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val purchaseSelectedContactNameState: () -> MutableState<String> = { mutableStateOf("") }

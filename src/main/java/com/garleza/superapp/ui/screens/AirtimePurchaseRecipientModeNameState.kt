/*
 * Each call yields a new recipient-mode state, starting at the SELF mode's name.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val purchaseRecipientModeNameState: () -> MutableState<String> = { mutableStateOf(AirtimeRecipientMode.SELF.name) }

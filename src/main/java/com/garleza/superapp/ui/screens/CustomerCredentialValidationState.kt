/*
 * Factory lambda; each call creates a new nullable string state that starts at null.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.mutableStateOf

internal val CustomerCredentialValidationState = { mutableStateOf<String?>(null) }

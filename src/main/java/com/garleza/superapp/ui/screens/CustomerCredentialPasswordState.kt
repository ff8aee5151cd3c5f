/*
 * Factory lambda; each call creates a new mutable string state that starts empty.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.mutableStateOf

internal val CustomerCredentialPasswordState = { mutableStateOf("") }

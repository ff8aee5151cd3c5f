/*
 * Each call creates a new Compose state holding an empty string.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val AppShellQrRequestNote: Function0<MutableState<String>> = { mutableStateOf("") }

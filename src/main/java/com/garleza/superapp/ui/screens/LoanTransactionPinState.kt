/*
 * Creates observable Compose state for a transaction PIN, starting empty.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.mutableStateOf

internal fun loanTransactionPinState() = mutableStateOf("")

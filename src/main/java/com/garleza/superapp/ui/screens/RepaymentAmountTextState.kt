/*
 * Compose state holding the repayment amount as raw text, starting empty.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.mutableStateOf

internal fun repaymentAmountTextState() = mutableStateOf("")

/*
 * Compose state for the repayment mode, which starts as "PARTIAL".
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.mutableStateOf

internal fun repaymentModeState() = mutableStateOf("PARTIAL")

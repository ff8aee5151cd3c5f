/*
 * Yields a new variant state holding an enum name, defaulting to AIRTIME.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val purchaseSelectedVariantNameState: () -> MutableState<String> = { mutableStateOf(AirtimePurchaseVariant.AIRTIME.name) }

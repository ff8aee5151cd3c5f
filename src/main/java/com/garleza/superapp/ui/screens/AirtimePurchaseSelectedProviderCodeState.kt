/*
 * Yields a new provider-code state that defaults to serviceProviderAirtimeNetwork's code and that
 * ProviderSelectClick overwrites.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val purchaseSelectedProviderCodeState: () -> MutableState<String> = { mutableStateOf(serviceProviderAirtimeNetwork.code) }

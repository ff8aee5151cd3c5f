/*
 * Stores the country value as-is in shared Compose state and serves as a String callback.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class CountryChangeHandler(
    private val countryState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        countryState.value = value
    }
}

/*
 * Adapts a text-field change callback by writing each new string into the contribution amount
 * state.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class ContributeAmountChange(
    private val contributeAmount: MutableState<String>,
) : (String) -> Unit {

    override operator fun invoke(it: String) {
        contributeAmount.value = it
    }
}

/*
 * A string callback that writes each value it receives into the shared deposit amount state.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class DepositAmountSetter(
    private val depositAmount: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        depositAmount.value = it
    }
}

/*
 * A string callback that writes each value it receives into the shared deposit reference state.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class DepositReferenceSetter(
    private val depositReference: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        depositReference.value = it
    }
}

/*
 * Stores each edit of the confirmation PIN field as digits only, capped at four.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class ConfirmTransactionPinFilter(
    private val resetConfirmTransactionPin: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(next: String) {
        // Input "12a345" is stored as "1234".
        resetConfirmTransactionPin.value = next.filter { it.isDigit() }.take(4)
    }
}

/*
 * Stores each edit of the new PIN field as digits only, capped at four.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class NewTransactionPinFilter(
    private val resetNewTransactionPin: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(next: String) {
        // Digits are kept before the cut, so "1-2-3-4-5" yields "1234".
        resetNewTransactionPin.value = next.filter { it.isDigit() }.take(4)
    }
}

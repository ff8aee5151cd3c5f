/*
 * Stores each edit of the old PIN field as digits only, capped at four.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class OldTransactionPinFilter(
    private val resetOldTransactionPin: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(next: String) {
        // Digits are kept before the cut, so "9x87654" yields "9876".
        resetOldTransactionPin.value = next.filter { it.isDigit() }.take(4)
    }
}

/*
 * Returns a remembered input handler that keeps only the digits of each new text and stores at
 * most the first four in the PIN state, so "12a3-45" becomes "1234".
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun SendMoneyConfirmPinFilter(
    transactionPinDelegate: MutableState<String>
): (String) -> Unit {
    val pinFilter: (String) -> Unit = remember(transactionPinDelegate) {
        { next ->
            transactionPinDelegate.value = next.filter { it.isDigit() }.take(4)
        }
    }
    return pinFilter
}

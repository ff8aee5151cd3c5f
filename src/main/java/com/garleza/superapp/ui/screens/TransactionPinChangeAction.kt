/*
 * Stores entered PIN text after dropping non-digits and keeping the first four; "12a345" becomes
 * "1234".
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class TransactionPinChangeAction(
    private val transactionPin: MutableState<String>
) : (String) -> Unit {
    override fun invoke(next: String) {
        val digits = next.filter(Char::isDigit)
        transactionPin.value = digits.take(4)
    }
}

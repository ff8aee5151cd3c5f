/*
 * Keeps the transaction PIN to at most four digits by dropping non-digits first, so "12a345"
 * becomes "1234".
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class AirtimePinInputHandler(
    private val transactionPin: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(next: String) {
        val digitsOnly = next.filter(Char::isDigit).take(4)
        transactionPin.value = digitsOnly
    }
}

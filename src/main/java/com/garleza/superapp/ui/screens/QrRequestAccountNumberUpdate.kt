/*
 * Text-change callback that passes each new account number to setQrRequestAccountNumber with the
 * held state.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class QrRequestAccountNumberUpdate(
    private val qrRequestAccountNumberDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        setQrRequestAccountNumber(qrRequestAccountNumberDelegate, value)
    }
}

/*
 * Text-change callback that forwards each entered value to setQrPayPin with the held PIN state.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class QrPayPinUpdate(
    private val qrPayPinDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        setQrPayPin(qrPayPinDelegate, value)
    }
}

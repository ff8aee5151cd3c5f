/*
 * Text-change callback forwarding each amount entry to setQrRequestAmount along with the held
 * state.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class QrRequestAmountUpdate(
    private val qrRequestAmountDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        setQrRequestAmount(qrRequestAmountDelegate, value)
    }
}

/*
 * Text-change callback that hands each expiry-minutes entry, still as a string, to
 * setQrRequestExpiryMinutes with the held state.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class QrRequestExpiryMinutesUpdate(
    private val qrRequestExpiryMinutesDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        setQrRequestExpiryMinutes(qrRequestExpiryMinutesDelegate, value)
    }
}

/*
 * Copies each edited raw QR payload text into shared state unchanged.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class QrPayloadInputUpdater(
    private val qrPayloadInputState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        qrPayloadInputState.value = it
    }
}

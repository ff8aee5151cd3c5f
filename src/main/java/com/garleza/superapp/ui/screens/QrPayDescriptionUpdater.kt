/*
 * Copies each edited QR pay description text into shared state unchanged.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class QrPayDescriptionUpdater(
    private val qrPayDescriptionState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        qrPayDescriptionState.value = it
    }
}

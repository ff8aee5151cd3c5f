/*
 * Copies each edited QR pay reference text into shared state unchanged.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class QrPayReferenceUpdater(
    private val qrPayReferenceState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        qrPayReferenceState.value = it
    }
}

/*
 * Copies each edited QR pay amount text into shared state unchanged.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class QrPayAmountUpdater(
    private val qrPayAmountState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        qrPayAmountState.value = it
    }
}

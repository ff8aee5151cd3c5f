/*
 * Callback object that clears the active wallet action sheet by setting the shared state to null.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearWalletActionSheet(
    private val activeWalletActionState: MutableState<WalletActionSheet?>,
) : () -> Unit {
    override fun invoke() {
        activeWalletActionState.value = null
    }
}

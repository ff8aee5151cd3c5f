/*
 * Zero-argument callback that writes null into the shared active wallet action state, so no sheet
 * remains set.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearWalletActionSheetOnTopUpDismiss(
    private val activeWalletActionState: MutableState<WalletActionSheet?>,
) : () -> Unit {
    override fun invoke() {
        activeWalletActionState.value = null
    }
}

/*
 * Callback that sets the shared wallet action-sheet state to CREATE_WALLET, replacing any sheet
 * already chosen.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class CreateWalletAction(
    private val activeWalletActionState: MutableState<WalletActionSheet?>,
) : () -> Unit {
    override fun invoke() {
        activeWalletActionState.value = WalletActionSheet.CREATE_WALLET
    }
}

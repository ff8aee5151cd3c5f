/*
 * No-argument callback that opens the rename wallet sheet by writing RENAME into the caller's
 * active wallet action state.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class RenameWalletAction(
    private val activeWalletAction: MutableState<WalletActionSheet?>,
) : () -> Unit {
    override fun invoke() {
        activeWalletAction.value = WalletActionSheet.RENAME
    }
}

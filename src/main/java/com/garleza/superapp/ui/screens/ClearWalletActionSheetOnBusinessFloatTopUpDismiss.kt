/*
 * Closes the open wallet action sheet by setting the shared sheet state to null when invoked.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearWalletActionSheetOnBusinessFloatTopUpDismiss(private val activeWalletAction: MutableState<WalletActionSheet?>) : () -> Unit {
    override fun invoke() {
        activeWalletAction.value = null
    }
}

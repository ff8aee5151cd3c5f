/*
 * Selection callback that stores the tapped transaction in caller-owned state, replacing any
 * earlier selection.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.api.TransactionView

internal class TransactionSelectAction(
    private val selectedTransaction: MutableState<TransactionView?>,
) : (TransactionView) -> Unit {
    override fun invoke(it: TransactionView) {
        selectedTransaction.value = it
    }
}

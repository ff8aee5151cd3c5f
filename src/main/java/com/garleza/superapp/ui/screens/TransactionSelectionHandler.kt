/*
 * Wraps setSelectedTransaction as a (TransactionView) -> Unit callback that stores each chosen
 * transaction in one shared state holder.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

import com.garleza.superapp.api.TransactionView

internal class TransactionSelectionHandler(
    private val selectedTransaction: MutableState<TransactionView?>,
) : (TransactionView) -> Unit {
    override fun invoke(it: TransactionView) = setSelectedTransaction(selectedTransaction, it)
}

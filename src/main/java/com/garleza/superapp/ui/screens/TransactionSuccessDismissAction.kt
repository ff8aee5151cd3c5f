/*
 * Dismisses the transaction success page by handing the shared page and message states to
 * appShellClearTransactionSuccess.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class TransactionSuccessDismissAction(
    private val transactionSuccessPage: MutableState<TransactionSuccessPageState?>,
    private val transactionSuccessMessage: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        appShellClearTransactionSuccess(transactionSuccessPage, transactionSuccessMessage)
    }
}

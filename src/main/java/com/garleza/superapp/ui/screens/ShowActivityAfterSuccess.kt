/*
 * Callback that leaves the transaction success page for the Activity tab. It selects the
 * transaction held by the success page captured at construction, then sets both success-page
 * states to null.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.api.TransactionView

internal class ShowActivityAfterSuccess(
    private val successPage: TransactionSuccessPageState,
    private val selectedTransactionState: MutableState<TransactionView?>,
    private val selectedTabState: MutableState<AppTab>,
    private val transactionSuccessPageState: MutableState<TransactionSuccessPageState?>,
    private val transactionSuccessMessageState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // successPage is the value captured at construction, not a read of
        // transactionSuccessPageState, so setting that state to null below does not affect this
        // call.
        selectedTransactionState.value = successPage.transaction
        selectedTabState.value = AppTab.ACTIVITY
        transactionSuccessPageState.value = null
        transactionSuccessMessageState.value = null
    }
}

/*
 * Clears both transaction success holders, page state and message, to null together.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal fun appShellClearTransactionSuccess(
    transactionSuccessPage: MutableState<TransactionSuccessPageState?>,
    transactionSuccessMessage: MutableState<String?>,
) {
    transactionSuccessPage.value = null
    transactionSuccessMessage.value = null
}

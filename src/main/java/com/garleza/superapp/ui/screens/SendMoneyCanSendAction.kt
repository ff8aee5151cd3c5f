/*
 * Builds keyboard actions whose Done key passes the PIN held in the state at press time to onSend,
 * doing nothing when canSend is false.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun SendMoneyConfirmCanSendImeAction(
    transactionPinDelegate: MutableState<String>,
    canSend: Boolean,
    onSend: (String) -> Unit
): KeyboardActions {
    return KeyboardActions(
        onDone = {
            if (canSend) {
                onSend(transactionPinDelegate.value)
            }
        }
    )
}

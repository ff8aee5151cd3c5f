/*
 * Supplies a new Compose state holder for an invoice transaction PIN, starting as empty text.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object CustomerInvoicesTransactionPinInit : Function0<MutableState<String>> {
    public override operator fun invoke(): MutableState<String> = mutableStateOf("")
}

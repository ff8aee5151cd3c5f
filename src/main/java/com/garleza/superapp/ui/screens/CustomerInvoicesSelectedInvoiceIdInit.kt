/*
 * Supplies a new Compose state holder for a selected invoice id, starting at null.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object CustomerInvoicesSelectedInvoiceIdInit : Function0<MutableState<String?>> {
    public override operator fun invoke(): MutableState<String?> = mutableStateOf(null)
}

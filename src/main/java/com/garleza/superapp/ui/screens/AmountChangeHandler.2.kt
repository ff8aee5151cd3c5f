/*
 * Callback object that writes each edited amount string into the shared amount state, replacing
 * the previous value.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class AmountChangeHandler(
        private val amount: MutableState<String>,
        ) : Function1<String, Unit> {
    override fun invoke(it: String) {
        amount.value = it
    }
}

/*
 * Function object that sends the pay flow back to its menu route.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

private class PayMenuReturn(
    private val payRoute: MutableState<PayRoute>,
) : () -> Unit {
    override fun invoke() {
        payRoute.value = PayRoute.MENU
    }
}

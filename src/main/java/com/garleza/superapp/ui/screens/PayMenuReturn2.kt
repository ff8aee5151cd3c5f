/*
 * Like PayMenuReturn: invoking it sets the shared payRoute state to MENU.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

private class PayMenuReturn2(
    private val payRoute: MutableState<PayRoute>,
) : () -> Unit {
    override fun invoke() {
        payRoute.value = PayRoute.MENU
    }
}

/*
 * Opens the savings screen by setting the shared customer service route to SAVINGS on each call.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

private class AppShellOpenSavings(
    private val customerServiceRoute: MutableState<CustomerServiceRoute?>,
) : () -> Unit {
    override fun invoke() {
        customerServiceRoute.value = CustomerServiceRoute.SAVINGS
    }
}

/*
 * Returns a handler that sets the pay route back to the menu.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

fun ReturnToMenuAction(payRoute: MutableState<PayRoute>): () -> Unit = {
  payRoute.value = PayRoute.MENU
}

/*
 * Callback that stores each new text value into the shared address state unchanged.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class CustomerAddressHandler(private val address: MutableState<String>) : Function1<String, Unit> {
  override fun invoke(value: String) {
    address.value = value
  }
}

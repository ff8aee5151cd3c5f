/*
 * Callback that writes each new text value into the full-name state unchanged.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class CustomerFullNameHandler(private val fullName: MutableState<String>) : Function1<String, Unit> {
  override fun invoke(value: String) {
    fullName.value = value
  }
}

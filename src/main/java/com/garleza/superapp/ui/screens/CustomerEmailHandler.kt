/*
 * Callback that writes each new text value into the email state, without validation.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class CustomerEmailHandler(private val email: MutableState<String>) : Function1<String, Unit> {
  override fun invoke(value: String) {
    email.value = value
  }
}

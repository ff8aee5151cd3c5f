/*
 * Callback that writes each new text value into the date-of-birth state, without validation.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class CustomerDateOfBirthHandler(private val dateOfBirth: MutableState<String>) : Function1<String, Unit> {
  override fun invoke(value: String) {
    dateOfBirth.value = value
  }
}

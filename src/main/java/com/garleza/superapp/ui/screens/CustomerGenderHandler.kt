/*
 * Callback that writes each new text value into the gender state unchanged.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class CustomerGenderHandler(private val gender: MutableState<String>) : Function1<String, Unit> {
  override fun invoke(value: String) {
    gender.value = value
  }
}

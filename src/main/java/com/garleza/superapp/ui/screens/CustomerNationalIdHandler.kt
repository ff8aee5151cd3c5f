/*
 * Callback that writes each new text value into the national-ID state unchanged.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class CustomerNationalIdHandler(private val nationalId: MutableState<String>) : Function1<String, Unit> {
  override fun invoke(value: String) {
    nationalId.value = value
  }
}

/*
 * Callback that stores phone-number input in shared state, normalized when normalization succeeds.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.api.normalizeEswatiniMobileNumber

internal class CustomerPhoneNumberHandler(private val phoneNumber: MutableState<String>) : Function1<String, Unit> {
  override fun invoke(value: String) {
    // A null result falls back to the raw text.
    phoneNumber.value = normalizeEswatiniMobileNumber(value) ?: value
  }
}

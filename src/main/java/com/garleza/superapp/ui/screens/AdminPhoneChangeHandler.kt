package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.api.normalizeEswatiniMobileNumber

internal class AdminPhoneChangeHandler(
    private val adminPhoneState: MutableState<String>,
) : (String) -> Unit {
    /**
     * When normalization succeeds, the stored value replaces what was typed and may differ from
     * it.
     */
    override fun invoke(next: String) {
        // Keep the raw input when it cannot be normalized
        adminPhoneState.value = normalizeEswatiniMobileNumber(next) ?: next
    }
}

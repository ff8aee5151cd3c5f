/*
 * Handles recipient edits by keeping the normalized Eswatini number, or the raw text when
 * normalizing returns null.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.api.normalizeEswatiniMobileNumber

internal class RecipientChangeHandler(
    private val recipient: MutableState<String>,
    private val selectedContactName: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(next: String) {
        val normalized = normalizeEswatiniMobileNumber(next)
        recipient.value = normalized ?: next
        // Typing drops the picked contact, so RecipientHint stops naming it.
        selectedContactName.value = ""
    }
}

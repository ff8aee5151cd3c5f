/*
 * Stores each email edit in the Compose state the caller passes in.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class AdminEmailChangeHandler(
    private val adminEmailState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        // The text is kept verbatim, with no trimming or checks.
        adminEmailState.value = value
    }
}

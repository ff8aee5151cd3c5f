/*
 * Copies each username edit verbatim into the Compose state given at construction.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class AdminUsernameChangeHandler(
    private val adminUsernameState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Readers of this state then recompose.
        adminUsernameState.value = value
    }
}

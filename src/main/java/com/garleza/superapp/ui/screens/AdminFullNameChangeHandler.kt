/*
 * Usable as a plain String callback, it copies each full-name edit into shared Compose state.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class AdminFullNameChangeHandler(
    private val adminFullNameState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        adminFullNameState.value = value
    }
}

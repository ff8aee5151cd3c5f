/*
 * Callback that writes each new reference text into the shared state unchanged.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class ReferenceChangeAction(
    private val reference: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        reference.value = it
    }
}

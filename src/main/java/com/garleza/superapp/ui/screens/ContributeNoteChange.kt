/*
 * Adapts a text-field change callback by writing each new string into the contribution note state.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class ContributeNoteChange(
    private val contributeNote: MutableState<String>,
) : (String) -> Unit {

    override operator fun invoke(it: String) {
        contributeNote.value = it
    }
}

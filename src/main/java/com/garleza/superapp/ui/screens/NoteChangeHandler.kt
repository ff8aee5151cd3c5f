/*
 * Callback object that writes each edited note string into the shared note state, replacing the
 * previous value.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class NoteChangeHandler(
        private val note: MutableState<String>,
        ) : Function1<String, Unit> {
    override fun invoke(it: String) {
        note.value = it
    }
}

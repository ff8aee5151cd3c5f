/*
 * Text-change callback forwarding each note entry to setQrRequestNote with the held note state.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class QrRequestNoteUpdate(
    private val qrRequestNoteDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        setQrRequestNote(qrRequestNoteDelegate, value)
    }
}

/*
 * Opens the "more links" view by setting a shared flag to true.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Only ever sets the flag to true; setting it back to false is left to other holders of the same
 * state.
 */
internal class ShowMoreLinksOpener(
    private val showMoreLinksState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showMoreLinksState.value = true
    }
}

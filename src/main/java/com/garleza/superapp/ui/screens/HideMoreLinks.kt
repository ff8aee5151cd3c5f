/*
 * Zero-argument callback that sets the shared more-links flag to false when it is invoked.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

private class HideMoreLinks(
    private val showMoreLinksState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showMoreLinksState.value = false
    }
}

/*
 * Shows or hides the balance by updating the in-memory state and then saving the choice through
 * AppUiPreferencesStore.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.preferences.AppUiPreferencesStore

/**
 * Holds the state holder that the UI reads, not a copy, so writes reach every composable that
 * observes it.
 */
internal class BalanceVisibilityToggle(
    private val uiPreferencesStore: AppUiPreferencesStore,
    private val isBalanceVisibleState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        // Set first so the visible UI follows the new value right away.
        isBalanceVisibleState.value = visible
        // Persisted on every call, even when the value is unchanged.
        uiPreferencesStore.writeBalanceVisibility(visible)
    }
}

/*
 * Flips whether the balance is shown and saves the new choice, so a single call updates both the
 * on-screen state and the stored preference.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

import com.garleza.superapp.preferences.AppUiPreferencesStore

// ─── Balance Visibility Toggle ───────────────────────────────────────────────

internal class BalanceVisibilityToggle(
    private val uiPreferencesStore: AppUiPreferencesStore,
    private val isBalanceVisibleState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        isBalanceVisibleState.value = !isBalanceVisibleState.value
        // The save reads the state after the flip, so the stored value always matches what the
        // screen now shows.
        uiPreferencesStore.writeBalanceVisibility(isBalanceVisibleState.value)
    }
}

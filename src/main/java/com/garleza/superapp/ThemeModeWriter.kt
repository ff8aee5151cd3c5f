/*
 * Changes the theme mode. It updates the in-memory state first so the UI reacts at once, then
 * saves the choice to the UI preferences store.
 */
package com.garleza.superapp

import androidx.compose.runtime.MutableState

import com.garleza.superapp.preferences.AppThemeMode
import com.garleza.superapp.preferences.AppUiPreferencesStore

internal class ThemeModeWriter(
    private val uiPreferencesStore: AppUiPreferencesStore,
    private val themeMode: MutableState<AppThemeMode>,
) : (AppThemeMode) -> Unit {
    override fun invoke(nextThemeMode: AppThemeMode) {
        updateThemeModeState(themeMode, nextThemeMode)
        uiPreferencesStore.writeThemeMode(nextThemeMode)
    }
}

/*
 * Sends the current notification flags and language tag to the repository and shows progress and
 * the outcome through shared Compose state. save suspends, so it must run in a coroutine.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.api.NotificationPreferencesView
import com.garleza.superapp.customer.CustomerDashboardRepository

internal class SavePreferencesAction(
    private val preferencesSaving: MutableState<Boolean>,
    private val profileError: MutableState<String?>,
    private val profileFeedback: MutableState<String?>,
    private val repository: CustomerDashboardRepository,
    private val notificationPreferences: MutableState<NotificationPreferencesView>,
    private val languageTag: MutableState<String>,
) {
    suspend fun save() {
        // Error and feedback are cleared first so only this save's result is shown. The saving
        // flag stays true until after either outcome.
        preferencesSaving.value = true
        profileError.value = null
        profileFeedback.value = null
        runCatching {
            // Arguments are positional: email, SMS, in-app, two-factor, then the language tag.
            repository.updateMyPreferences(
                notificationPreferences.value.emailNotificationsEnabled,
                notificationPreferences.value.smsNotificationsEnabled,
                notificationPreferences.value.inAppNotificationsEnabled,
                notificationPreferences.value.twoFactorEnabled,
                languageTag.value,
            )
        }.onSuccess { updated ->
            notificationPreferences.value = updated
            // The repository's returned view replaces local state, so toggle changes made during
            // the call are overwritten.
            profileFeedback.value = "Preferences saved."
        }.onFailure { error ->
            profileError.value = error.message ?: "Failed to save preferences."
        }
        preferencesSaving.value = false
    }
}

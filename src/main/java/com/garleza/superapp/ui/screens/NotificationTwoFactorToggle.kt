/*
 * Returns a switch handler that replaces the preferences state with a copy whose two-factor flag
 * is set. Nothing is saved here.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.api.NotificationPreferencesView

internal fun NotificationTwoFactorToggle(
    notificationPreferences: MutableState<NotificationPreferencesView>,
): (Boolean) -> Unit = {
    notificationPreferences.value = notificationPreferences.value.copy(twoFactorEnabled = it)
}

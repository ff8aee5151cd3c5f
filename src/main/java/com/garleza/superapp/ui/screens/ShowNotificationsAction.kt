/*
 * Callable that passes true to setShowNotifications for the held state, the opposite of
 * TopBarContent's close button.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class ShowNotificationsAction(
    private val showNotificationsState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowNotifications(showNotificationsState, true)
    }
}

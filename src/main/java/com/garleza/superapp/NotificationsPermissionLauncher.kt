package com.garleza.superapp

/**
 * Permission-result callback that ignores the granted flag and does nothing.
 */
internal object NotificationsPermissionLauncher : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) = Unit
}

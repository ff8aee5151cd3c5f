package com.garleza.superapp

/**
 * Accepts the permission result and ignores it; granted changes nothing.
 */
private object NotificationsPermissionLauncher : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) = Unit
}

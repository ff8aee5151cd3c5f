/*
 * Callback that resets the activity's open-notifications-on-launch flag to false.
 */
package com.garleza.superapp

class ClearOpenNotificationsOnLaunch(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        activity.openNotificationsOnLaunch.value = false
    }
}

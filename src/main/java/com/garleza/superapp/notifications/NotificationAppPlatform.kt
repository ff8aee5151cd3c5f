/*
 * Turns a build kind into a platform label; currentAndroid always passes false, so it yields
 * CUSTOMER_ANDROID.
 */
package com.garleza.superapp.notifications

object NotificationAppPlatform {
    fun currentAndroid(): String {
        return forAndroidBuild(false)
    }

    fun forAndroidBuild(businessApp: Boolean): String {
        return if (businessApp) "ORG_ANDROID" else "CUSTOMER_ANDROID"
    }
}

/*
 * Holds shared intent extra keys and broadcast action names, so code that sends a notification and
 * code that opens or refreshes its screens use the same strings. It also checks whether the app
 * may post system notifications.
 */
package com.garleza.superapp.notifications

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.content.ContextCompat

object NotificationRuntime {
    const val EXTRA_OPEN_NOTIFICATIONS = "open_notifications"
    const val EXTRA_OPEN_APPROVALS = "open_approvals"
    const val EXTRA_OPEN_CONSENT_REQUESTS = "open_consent_requests"
    const val EXTRA_NOTIFICATION_ID = "notification_id"
    const val EXTRA_AUTHORIZATION_REQUEST_ID = "authorizationRequestId"
    const val EXTRA_RECORD_ACCESS_REQUEST_ID = "recordAccessRequestId"
    const val ACTION_NOTIFICATIONS_UPDATED =
        "com.garleza.superapp.notifications.UPDATED"
    const val ACTION_OPEN_APPROVAL =
        "com.garleza.superapp.action.OPEN_APPROVAL"

    fun canPostNotifications(context: Context): Boolean {
        // The runtime notification permission only exists from API 33 on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        // From API 33 on, the result depends on the POST_NOTIFICATIONS grant, so a permission that
        // was denied or never requested returns false.
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS,
        ) == PackageManager.PERMISSION_GRANTED
    }
}

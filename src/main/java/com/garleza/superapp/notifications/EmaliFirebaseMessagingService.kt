/*
 * Receives Firebase Cloud Messaging payloads, stores each as an unread in-app notification,
 * broadcasts an update inside the app and posts a system notification. onMessageReceived
 * classifies the payload as a record-access (consent) request or an approval request using several
 * alternative key spellings. It then picks title and body with fallbacks and calls
 * ensureNotificationChannels before showNotification. The ids found here decide the broadcast
 * extras and the tapped notification's extras, channel, priority and timeout.
 */
package com.garleza.superapp.notifications

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.garleza.superapp.MainActivity
import com.garleza.superapp.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.time.Instant

class EmaliFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "FCM token refreshed")
        // Every refreshed token is handed to FcmTokenStore; the log line leaves out the token
        // value.
        FcmTokenStore.saveToken(this, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val data = message.data
        // The id comes from the data id, then the FCM message id, then the current time in
        // milliseconds. Its hashCode later also serves as the notification id and the
        // PendingIntent request code.
        val id = data["id"] ?: message.messageId ?: System.currentTimeMillis().toString()
        val rawCategory = data["category"] ?: "SYSTEM"
        val isRecordAccessRequest = isRecordAccessPayload(data, rawCategory)
        // The generic requestId and request_id keys count as a record-access id only when the
        // payload is classified as record access; the specific keys are used either way.
        val recordAccessRequestId = firstNonBlankDataValue(
            data,
            "recordAccessRequestId",
            "record_access_request_id",
            "recordAccessId",
            "record_access_id"
        ) ?: firstNonBlankDataValue(data, "requestId", "request_id")
            .takeIf { isRecordAccessRequest }
        // This mirrors the record-access lookup: a generic requestId becomes an authorization id
        // only for non-record-access payloads. One generic id therefore never feeds both routes,
        // but specific keys of both kinds can.
        val authorizationRequestId = firstNonBlankDataValue(
            data,
            "authorizationRequestId",
            "authorization_request_id",
            "transactionAuthorizationId",
            "transaction_authorization_id",
            "approvalRequestId",
            "approval_request_id",
            "approvalTaskId",
            "approval_task_id"
        ) ?: firstNonBlankDataValue(data, "requestId", "request_id")
            .takeIf { !isRecordAccessRequest }
        val isApprovalRequest = !authorizationRequestId.isNullOrBlank()
        // Because businessApp is false, opensV2Approval short-circuits to false, and
        // authorizationForLaunch returns the trimmed authorization id without UUID validation.
        val opensBusinessV2Approval = BusinessApprovalNotificationRouting.opensV2Approval(
            data = data,
            businessApp = false
        )
        val directLegacyAuthorizationId =
            BusinessApprovalNotificationRouting.authorizationForLaunch(
                authorizationRequestId = authorizationRequestId,
                businessApp = false,
                opensV2Approval = opensBusinessV2Approval
            )

        val title = data["title"]
            ?: message.notification?.title
            ?: when {
                isRecordAccessRequest -> "Consent request"
                isApprovalRequest -> "Approve transaction"
                else -> getString(R.string.app_name)
            }
        // A payload with no message, body or notification body, and with no approval or consent
        // marker, stops here: nothing is stored, broadcast or shown.
        val body = data["message"]
            ?: data["body"]
            ?: message.notification?.body
            ?: when {
                isRecordAccessRequest -> "Open Emali to approve or reject this staff access request."
                isApprovalRequest -> "Open Emali to review and approve this request."
                else -> return
            }

        val category = resolveCategory(rawCategory)

        val store = InAppNotificationsStore(this)
        // The entry gets the current instant in ISO-8601 form from Instant.toString and starts
        // unread.
        store.add(
            InAppNotification(
                id = id,
                title = title,
                message = body,
                createdAt = Instant.now().toString(),
                category = category,
                isRead = false
            )
        )

        // The broadcast is limited to this app's package. It carries approval extras when a legacy
        // authorization id exists and consent extras when a record-access id exists, and both sets
        // can be present together.
        sendBroadcast(
            Intent("com.garleza.superapp.notifications.UPDATED")
                .setPackage(packageName)
                .also { intent ->
                    if (directLegacyAuthorizationId != null && !opensBusinessV2Approval) {
                        intent.putExtra("open_approvals", true)
                        intent.putExtra(
                            "authorizationRequestId",
                            directLegacyAuthorizationId
                        )
                    }
                    if (!recordAccessRequestId.isNullOrBlank()) {
                        intent.putExtra("open_consent_requests", true)
                        intent.putExtra("recordAccessRequestId", recordAccessRequestId)
                    }
                }
        )
        // This runs before showNotification so that whichever channel id the builder picks is
        // already registered.
        ensureNotificationChannels()
        showNotification(
            id = id,
            title = title,
            body = body,
            authorizationRequestId = directLegacyAuthorizationId,
            recordAccessRequestId = recordAccessRequestId
        )
    }

    private fun ensureNotificationChannels() {
        // Each channel is created only when absent, so repeated messages neither recreate it nor
        // change an existing channel's settings.
        val manager = getSystemService(NotificationManager::class.java) ?: return
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    "Emali Notifications",
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = "Push notifications for transactions, security alerts, and updates"
                    enableVibration(true)
                    enableLights(true)
                }
            )
        }
        if (manager.getNotificationChannel(APPROVAL_CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                NotificationChannel(
                    APPROVAL_CHANNEL_ID,
                    "Transaction approvals",
                    NotificationManager.IMPORTANCE_HIGH
                ).apply {
                    description = "Urgent approval prompts for customer portal transactions"
                    enableVibration(true)
                    enableLights(true)
                    // Approval and consent prompts show their full content on the lock screen.
                    lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
                }
            )
        }
    }

    private fun showNotification(
        id: String,
        title: String,
        body: String,
        authorizationRequestId: String? = null,
        recordAccessRequestId: String? = null
    ) {
        // Returns early without building anything when NotificationRuntime.canPostNotifications is
        // false.
        if (!NotificationRuntime.canPostNotifications(this)) {
            return
        }

        val intent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK
            // An authorization id takes priority, so a payload with both ids opens approvals only.
            // The notification still uses the urgent channel, because isConsentRequest is also
            // true.
            if (authorizationRequestId.isNullOrBlank()) {
                if (recordAccessRequestId.isNullOrBlank()) {
                    putExtra("open_notifications", true)
                } else {
                    putExtra("open_consent_requests", true)
                    putExtra("recordAccessRequestId", recordAccessRequestId)
                }
            } else {
                action = "com.garleza.superapp.action.OPEN_APPROVAL"
                putExtra("open_approvals", true)
                putExtra(
                    "authorizationRequestId",
                    authorizationRequestId
                )
            }
            putExtra("notification_id", id)
        }

        // The request code is id.hashCode(), so a second message with the same id reuses the
        // PendingIntent and FLAG_UPDATE_CURRENT replaces its extras. FLAG_IMMUTABLE keeps other
        // apps from altering the intent.
        val pendingIntent = PendingIntent.getActivity(
            this,
            id.hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val isApprovalRequest = !authorizationRequestId.isNullOrBlank()
        val isConsentRequest = !recordAccessRequestId.isNullOrBlank()
        val notification = NotificationCompat.Builder(
            this,
            if (isApprovalRequest || isConsentRequest) APPROVAL_CHANNEL_ID else CHANNEL_ID
        )
            .setSmallIcon(android.R.drawable.stat_notify_more)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(
                if (isApprovalRequest || isConsentRequest) {
                    NotificationCompat.PRIORITY_MAX
                } else {
                    NotificationCompat.PRIORITY_HIGH
                }
            )
            .setCategory(
                if (isApprovalRequest || isConsentRequest) {
                    NotificationCompat.CATEGORY_ALARM
                } else {
                    NotificationCompat.CATEGORY_MESSAGE
                }
            )
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setFullScreenIntent(pendingIntent, isApprovalRequest)
            .setTimeoutAfter(if (isApprovalRequest || isConsentRequest) 5 * 60 * 1000L else 0L)
            .build()

        // On Android 13 and later the POST_NOTIFICATIONS grant is checked again right before
        // notify, because it can be revoked at any time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            Log.w(TAG, "Notification permission was revoked before delivery")
            return
        }

        try {
            // Using id.hashCode() as the notification id means a later message with the same id
            // replaces the earlier notification.
            NotificationManagerCompat.from(this).notify(id.hashCode(), notification)
        } catch (error: SecurityException) {
            Log.w(TAG, "Notification permission was revoked during delivery", error)
        }
    }

    private fun resolveCategory(raw: String): NotificationCategory {
        // Input is trimmed and lowercased first, so " Approvals " maps to SECURITY. Unknown values
        // and the SYSTEM default fall to SYSTEM.
        return when (raw.trim().lowercase()) {
            "wallet", "payment", "transaction", "transactions", "transfer" -> NotificationCategory.TRANSACTION
            "security", "approval", "approvals", "record_access", "consent" -> NotificationCategory.SECURITY
            "service" -> NotificationCategory.SERVICE
            "send_money",
            "receive_money",
            "payments" -> NotificationCategory.TRANSACTION
            else -> NotificationCategory.SYSTEM
        }
    }

    private fun isRecordAccessPayload(data: Map<String, String>, rawCategory: String): Boolean {
        // rawCategory either repeats data["category"] or is the SYSTEM default, which never
        // matches. Matching is by substring, so types like CONSENT_GRANTED or recordAccessUpdate
        // both count.
        val markerMatches = listOf(
            rawCategory,
            data["category"],
            data["type"],
            data["notificationType"],
            data["notification_type"],
            data["eventType"],
            data["event_type"]
        )
            .filterNotNull()
            .any { raw ->
                val normalized = raw.trim().lowercase()
                normalized.contains("record_access") ||
                    normalized.contains("recordaccess") ||
                    normalized.contains("consent")
            }
        // A specific record-access id key alone also marks the payload as record access, even when
        // no type field carries a marker.
        return markerMatches || firstNonBlankDataValue(
            data,
            "recordAccessRequestId",
            "record_access_request_id",
            "recordAccessId",
            "record_access_id"
        ) != null
    }

    private fun firstNonBlankDataValue(
        data: Map<String, String>,
        vararg keys: String
    ): String? {
        // Keys are tried in the given order, and each value is trimmed. The first non-blank value
        // is returned, or null when none qualifies.
        return keys.firstNotNullOfOrNull { key ->
            data[key]?.trim()?.takeIf { it.isNotBlank() }
        }
    }

    companion object {
        private const val TAG = "EmaliFCM"
        private const val CHANNEL_ID = "emali2_push_notifications"
        private const val APPROVAL_CHANNEL_ID = "emali2_transaction_approvals"
    }
}

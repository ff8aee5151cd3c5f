/*
 * Serializable record of one in-app notification. now builds a fresh unread entry with a random
 * UUID as its id and the current instant as an ISO-8601 UTC string in createdAt, which isRead's
 * default leaves false.
 */
package com.garleza.superapp.notifications

import java.time.Instant
import java.util.UUID

import kotlinx.serialization.Serializable

@Serializable
data class InAppNotification(
    val id: String,
    val title: String,
    val message: String,
    val createdAt: String,
    val category: NotificationCategory,
    val isRead: Boolean = false,
) {
    companion object {
        fun now(title: String, message: String, category: NotificationCategory): InAppNotification {
            return InAppNotification(
                id = UUID.randomUUID().toString(),
                title = title,
                message = message,
                createdAt = Instant.now().toString(),
                category = category,
            )
        }
    }
}

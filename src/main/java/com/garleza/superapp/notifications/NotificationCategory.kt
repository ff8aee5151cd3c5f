/*
 * Serializable set of the four categories an in-app notification can carry.
 */
package com.garleza.superapp.notifications

import kotlinx.serialization.Serializable

@Serializable
enum class NotificationCategory {
    TRANSACTION,
    SECURITY,
    SERVICE,
    SYSTEM,
}

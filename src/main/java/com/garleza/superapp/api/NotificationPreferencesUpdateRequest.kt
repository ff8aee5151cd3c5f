/*
 * Serializable body holding three optional notification-channel flags, each null unless supplied.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * By default kotlinx serialization leaves out fields that still hold their null defaults.
 */
@Serializable
data class NotificationPreferencesUpdateRequest(
    val emailNotificationsEnabled: Boolean? = null,
    val smsNotificationsEnabled: Boolean? = null,
    val inAppNotificationsEnabled: Boolean? = null
)

/*
 * Holds notification settings, a few account flags and a preferred locale, in serializable form.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so a payload missing any key still decodes, and each goes through
 * its named serializer instead of the built-in one.
 */
@Serializable
data class NotificationPreferencesView(
    @Serializable(with = FlexibleBooleanSerializer::class) val emailNotificationsEnabled: Boolean? = null,
    @Serializable(with = FlexibleBooleanSerializer::class) val smsNotificationsEnabled: Boolean? = null,
    @Serializable(with = FlexibleBooleanSerializer::class) val inAppNotificationsEnabled: Boolean? = null,
    @Serializable(with = FlexibleBooleanSerializer::class) val twoFactorEnabled: Boolean? = null,
    @Serializable(with = FlexibleBooleanSerializer::class) val isStaff: Boolean? = null,
    @Serializable(with = FlexibleBooleanSerializer::class) val requiresConsent: Boolean? = null,
    @Serializable(with = FlexibleStringSerializer::class) val preferredLocale: String? = null
)

/*
 * Holds customer notification, two-factor and locale preference values for an update request that
 * can be serialized.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so decoding accepts a payload that omits any of them.
 */
@Serializable
data class CustomerPreferencesUpdateRequest(
    val emailNotificationsEnabled: Boolean? = null,
    val smsNotificationsEnabled: Boolean? = null,
    val inAppNotificationsEnabled: Boolean? = null,
    val twoFactorEnabled: Boolean? = null,
    val preferredLocale: String? = null
)

/*
 * Holds a customer's onboarding profile as a kotlinx.serialization data class. Text fields go
 * through FlexibleStringSerializer and flag fields through FlexibleBooleanSerializer. Every
 * property is nullable and defaults to null, so a payload that omits a key still decodes and
 * leaves that property null.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Dates, statuses and URLs are kept as plain strings and not parsed or checked here. With a Json
 * instance that has encodeDefaults off (the library default), properties still at their null
 * default are left out when encoding.
 */
@Serializable
data class CustomerOnboardingProfileView(
    @Serializable(with = FlexibleStringSerializer::class) val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val externalId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val fullName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val firstName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val lastName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val phoneNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val email: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val nationalId: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val dateOfBirth: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val address: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val kycStatus: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val profileImageUrl: String? = null,
    @Serializable(with = FlexibleBooleanSerializer::class) val emailNotificationsEnabled: Boolean? = null,
    @Serializable(with = FlexibleBooleanSerializer::class) val smsNotificationsEnabled: Boolean? = null,
    @Serializable(with = FlexibleBooleanSerializer::class) val inAppNotificationsEnabled: Boolean? = null,
    @Serializable(with = FlexibleBooleanSerializer::class) val twoFactorEnabled: Boolean? = null,
    @Serializable(with = FlexibleBooleanSerializer::class) val isStaff: Boolean? = null,
    @Serializable(with = FlexibleBooleanSerializer::class) val requiresConsent: Boolean? = null,
)

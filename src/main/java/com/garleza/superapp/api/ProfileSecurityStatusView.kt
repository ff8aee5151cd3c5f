/*
 * Holds one profile's security status as a kotlinx.serialization data class, covering Keycloak
 * sync and required actions, TOTP, passkeys, the transaction PIN, web login mode and overdraft
 * enrollment. Every property is nullable and defaults to null, so a payload that leaves out a key
 * still decodes, with that field set to null.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Scalar properties decode through the Flexible serializer named on each one rather than the
 * built-in serializer. The two lists use default serialization, and passkeyCredentials decodes
 * each element as a PasskeyCredentialView. Timestamps such as transactionPinUpdatedAt stay plain
 * strings, so any caller must parse them itself.
 */
@Serializable
data class ProfileSecurityStatusView(
    @Serializable(with = FlexibleBooleanSerializer::class)
    val keycloakSyncEnabled: Boolean? = null,
    @Serializable(with = FlexibleBooleanSerializer::class)
    val totpConfigured: Boolean? = null,
    val requiredActions: List<String>? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val keycloakAccountUrl: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val accountManagementUrl: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val note: String? = null,
    @Serializable(with = FlexibleBooleanSerializer::class)
    val passkeyConfigured: Boolean? = null,
    @Serializable(with = FlexibleIntSerializer::class)
    val passkeyCredentialCount: Int? = null,
    @Serializable(with = FlexibleBooleanSerializer::class)
    val passwordlessPasskeyConfigured: Boolean? = null,
    val passkeyCredentials: List<PasskeyCredentialView>? = null,
    @Serializable(with = FlexibleBooleanSerializer::class)
    val transactionPinConfigured: Boolean? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val transactionPinUpdatedAt: String? = null,
    @Serializable(with = FlexibleBooleanSerializer::class)
    val transactionPinResetRequired: Boolean? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val transactionPinResetIssuedAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val customerPortalWebLoginMode: String? = null,
    @Serializable(with = FlexibleBooleanSerializer::class)
    val mobileWebLoginEligible: Boolean? = null,
    @Serializable(with = FlexibleBooleanSerializer::class)
    val overdraftEnrolled: Boolean? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val overdraftEnrolledAt: String? = null
)

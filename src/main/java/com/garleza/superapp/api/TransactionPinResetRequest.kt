/*
 * Holds the four optional text fields of a transaction PIN reset request in a serializable data
 * class, each handled by FlexibleStringSerializer.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so decoding succeeds when any of the keys is absent.
 */
@Serializable
data class TransactionPinResetRequest(
    @Serializable(with = FlexibleStringSerializer::class)
    val reason: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val lastTransactionReference: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val identityConfirmation: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val preferredContact: String? = null,
)

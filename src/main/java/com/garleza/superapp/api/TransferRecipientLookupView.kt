/*
 * Holds the result of a transfer recipient lookup as six optional text fields, each read through
 * FlexibleStringSerializer and left null when the payload omits it.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property has a null default, so an empty JSON object still decodes into a view with all
 * fields null.
 */
@Serializable
data class TransferRecipientLookupView(
    @Serializable(with = FlexibleStringSerializer::class)
    val recipient: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val displayName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val fullName: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val phoneNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val accountNumber: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val currency: String? = null,
)

/*
 * Holds a QR payment request as a kotlinx.serialization data class whose eleven properties are all
 * nullable strings.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a key absent from the input decodes to null instead of
 * failing. Each property is read and written through FlexibleStringSerializer. amount, expiresAt
 * and paidAt stay plain strings, and this class does no numeric or time parsing of them.
 */
@Serializable
data class QrPaymentRequestView(
    @Serializable(with = FlexibleStringSerializer::class)
    val id: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val requestCode: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val type: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val status: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val amount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val note: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val payeeRef: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val expiresAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val paidAt: String? = null,
    @Serializable(with = FlexibleStringSerializer::class)
    val payload: String? = null,
)

package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every field is nullable and defaults to null, so a key missing from the input decodes to null
 * instead of failing. The amount stays a string and is never parsed here.
 */
@Serializable
data class QrBillerPayloadView(
    /** Payload shape indicator. */
    @Serializable(with = FlexibleStringSerializer::class) val type: String? = null,
    /** Raw payload string. */
    @Serializable(with = FlexibleStringSerializer::class) val payload: String? = null,
    /** Biller code. */
    @Serializable(with = FlexibleStringSerializer::class) val billerCode: String? = null,
    /** Customer account / bill number. */
    @Serializable(with = FlexibleStringSerializer::class) val accountNumber: String? = null,
    /** Human-readable biller name, if known. */
    @Serializable(with = FlexibleStringSerializer::class) val billerName: String? = null,
    /** Pre-filled amount, if the QR encodes one. */
    @Serializable(with = FlexibleStringSerializer::class) val amount: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val currency: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val note: String? = null,
)

/*
 * Carries a QR payee payload, with its payee reference and name, decoded through
 * kotlinx.serialization.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Absent keys decode to the null defaults.
 */
@Serializable
data class QrPayeePayloadView(
    @Serializable(with = FlexibleStringSerializer::class) val type: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val payload: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val payeeRef: String? = null,
    @Serializable(with = FlexibleStringSerializer::class) val payeeName: String? = null
)

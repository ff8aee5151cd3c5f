/*
 * Serializable body carrying the raw QR payload string to be resolved.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

@Serializable
data class QrResolveRequest(
    val payload: String,
)

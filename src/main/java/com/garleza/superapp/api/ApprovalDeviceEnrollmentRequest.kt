package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/** Registers this device as an approval device; null fields are left out of the body. */
@Serializable
data class ApprovalDeviceEnrollmentRequest(
    val deviceLabel: String,
    val platform: String,
    val pushToken: String? = null,
    val deviceAttestation: String? = null,
    val primaryDevice: Boolean = false,
)

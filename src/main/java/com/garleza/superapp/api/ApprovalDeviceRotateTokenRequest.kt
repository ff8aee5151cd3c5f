/*
 * Holds a single push token string, serializable with kotlinx.serialization.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * With no SerialName override, the encoded field key is "pushToken".
 */
@Serializable
data class ApprovalDeviceRotateTokenRequest(
    val pushToken: String
)

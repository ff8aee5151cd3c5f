package com.garleza.superapp.api

import kotlinx.serialization.Serializable

// region — Device Tokens

@Serializable
data class RegisterDeviceTokenRequest(
    val token: String,
    val platform: String = "ANDROID",
)

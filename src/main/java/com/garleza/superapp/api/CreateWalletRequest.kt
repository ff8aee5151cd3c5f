/*
 * Four optional string fields, serialized with kotlinx.serialization, make up a wallet-creation
 * payload.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so decoding accepts input missing any of them.
 */
@Serializable
data class CreateWalletRequest(
    val currency: String? = null,
    val name: String? = null,
    val description: String? = null,
    val accountType: String? = null
)

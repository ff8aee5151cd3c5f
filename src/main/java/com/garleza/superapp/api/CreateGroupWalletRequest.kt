/*
 * Serializable data holder for four optional strings, each null unless supplied.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * When decoding, keys absent from the input take the null defaults.
 */
@Serializable
data class CreateGroupWalletRequest(
    val name: String? = null,
    val description: String? = null,
    val goal: String? = null,
    val currency: String? = null
)

/*
 * Holds one transfer between two wallets, with the amount kept as text.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Null defaults let reference and description be left out when decoding.
 */
@Serializable
data class WalletTransferRequest(
    val fromWalletId: String,
    val toWalletId: String,
    val amount: String,
    val reference: String? = null,
    val description: String? = null
)

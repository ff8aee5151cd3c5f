/*
 * Immutable record of one business unit linked to a wallet.
 */
package com.garleza.superapp.business

/**
 * Only the first four fields are required; isDefault defaults to false and all others to null.
 */
data class BusinessServiceUnit(
    val unitId: Int,
    val walletId: String,
    val name: String,
    val unitType: String,
    val unitCode: String? = null,
    val agentCode: String? = null,
    val tillNumber: String? = null,
    val paybillNumber: String? = null,
    val role: String? = null,
    val status: String? = null,
    val isDefault: Boolean = false,
    val balance: String? = null,
    val currency: String? = null
)

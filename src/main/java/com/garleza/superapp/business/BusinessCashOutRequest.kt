/*
 * Immutable cash-out request record; id, title and status are required, every other text field
 * defaults to null, and money values stay as strings.
 */
package com.garleza.superapp.business

/**
 * canConfirm defaults to false, so a request built without it is not marked as confirmable.
 */
data class BusinessCashOutRequest(
    val id: String,
    val title: String,
    val status: String,
    val amount: String? = null,
    val fee: String? = null,
    val totalDebit: String? = null,
    val currency: String? = null,
    val customerMsisdn: String? = null,
    val agentCode: String? = null,
    val agentName: String? = null,
    val organizationUnitName: String? = null,
    val organizationUnitId: String? = null,
    val requestReference: String? = null,
    val transactionReference: String? = null,
    val requestedAt: String? = null,
    val expiresAt: String? = null,
    val notes: String? = null,
    val canConfirm: Boolean = false,
)

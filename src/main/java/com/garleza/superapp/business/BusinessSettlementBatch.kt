/*
 * Immutable record of one settlement batch, holding every value as text.
 */
package com.garleza.superapp.business

/**
 * Only id, title and status are required; the rest default to null.
 */
data class BusinessSettlementBatch(
    val id: String,
    val title: String,
    val status: String,
    val totalNetPayable: String? = null,
    val currency: String? = null,
    val totalItems: String? = null,
    val createdBy: String? = null,
    val createdAt: String? = null,
    val periodStart: String? = null,
    val periodEnd: String? = null
)

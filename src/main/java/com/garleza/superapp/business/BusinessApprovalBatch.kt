/*
 * Immutable approval batch record; id, title and status are required, other fields default to
 * null, and the amount stays as text.
 */
package com.garleza.superapp.business

data class BusinessApprovalBatch(
    val id: String,
    val title: String,
    val status: String,
    val totalAmount: String? = null,
    val currency: String? = null,
    val reference: String? = null,
    val createdBy: String? = null,
    val createdAt: String? = null,
    val approvedBy: String? = null,
)

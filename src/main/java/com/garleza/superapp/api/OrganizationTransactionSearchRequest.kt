/*
 * Holds optional transaction search criteria as one serializable value; every field is nullable
 * and defaults to null, so a caller sets only the filters it needs.
 */
package com.garleza.superapp.api

import kotlinx.serialization.Serializable

/**
 * Whether null defaults appear in encoded output depends on the Json instance's encodeDefaults
 * setting.
 */
@Serializable
data class OrganizationTransactionSearchRequest(
    val startDate: String? = null,
    val endDate: String? = null,
    val type: String? = null,
    val status: String? = null,
    val minAmount: Double? = null,
    val maxAmount: Double? = null,
    val msisdn: String? = null,
    val receiptNumber: String? = null,
    val query: String? = null,
    val externalRef: String? = null,
    val payerName: String? = null,
    val payerShortcode: String? = null,
    val payeeName: String? = null,
    val payeePhone: String? = null,
    val payeeShortcode: String? = null,
    val payeeTill: String? = null,
    val page: Int? = null,
    val size: Int? = null
)

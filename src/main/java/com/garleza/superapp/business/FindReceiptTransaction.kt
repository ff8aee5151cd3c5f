/*
 * Finds the organization transaction for a receipt number by asking the search for one row on page
 * zero; returns null when nothing matches.
 */
package com.garleza.superapp.business

import com.garleza.superapp.api.OrganizationTransactionDetailsView
import com.garleza.superapp.api.OrganizationTransactionSearchRequest

internal suspend fun BusinessDashboardRepository.getOrgTransactionDetailsForReceipt(receiptNumber: String): OrganizationTransactionDetailsView? {
    // Leading and trailing whitespace is removed, so " 123 " searches as "123".
    val trimmed = receiptNumber.trim()
    val response = api.searchOrgTransactions(
        OrganizationTransactionSearchRequest(receiptNumber = trimmed, page = 0, size = 1)
    )
    // The envelope may carry its rows under items, content or results.
    val items = response.items ?: response.content ?: response.results ?: emptyList()
    return items.firstOrNull()
}

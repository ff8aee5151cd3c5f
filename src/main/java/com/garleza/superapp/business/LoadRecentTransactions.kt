package com.garleza.superapp.business

import com.garleza.superapp.api.OrganizationTransactionSearchRequest

internal suspend fun BusinessDashboardRepository.loadRecentOrgTransactions(limit: Int): List<OrgTransactionListItem> {
    // Always reads the first page, at most limit rows.
    val response = api.searchOrgTransactionsV2(OrganizationTransactionSearchRequest(page = 0, size = limit))
    // The envelope may carry its rows under items, content or results.
    val items = response.items ?: response.content ?: response.results ?: emptyList()
    // Empty list when no envelope field holds rows.
    return items.map { mapOrgTransactionListItem(it) }
}

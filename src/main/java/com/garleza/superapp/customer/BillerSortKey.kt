/*
 * Builds a lowercase sort key from the short code, then the id, then the name, the reverse
 * priority of the comparator.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.OrganizationSummaryView

internal class BillerSortKey(private val repository: CustomerDashboardRepository) : Function1<OrganizationSummaryView, String> {
    /**
     * If firstNonBlank returns null the key is an empty string.
     */
    override fun invoke(it: OrganizationSummaryView) = (repository.firstNonBlank(it.shortCode, it.id?.toString(), it.name) ?: "")
            .lowercase()
}

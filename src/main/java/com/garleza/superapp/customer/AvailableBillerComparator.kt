/*
 * Orders billers by a lowercase key taken from the name, then the short code, then the id.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.OrganizationSummaryView

import kotlin.comparisons.compareValues

class AvailableBillerComparator<T>(private val repository: CustomerDashboardRepository) : java.util.Comparator<T> {
    /**
     * When firstNonBlank returns null the key is an empty string, which compares below any
     * non-empty key, so such billers come first.
     */
    override fun compare(a: T, b: T): Int = (repository.firstNonBlank((a as OrganizationSummaryView).name, a.shortCode, a.id?.toString()) ?: "")
                .lowercase()
                .let { aKey ->
                    (repository.firstNonBlank((b as OrganizationSummaryView).name, b.shortCode, b.id?.toString()) ?: "").lowercase().let { bKey -> compareValues(aKey, bKey) }
                }
}

/*
 * Adds a case-insensitive headline tie-break to another hot-deal comparator; the earlier
 * comparator's nonzero result always wins.
 */
package com.garleza.superapp.customer

class HotDealHeadlineComparator(
    private val previous: Comparator<DashboardHotDeal>,
) : Comparator<DashboardHotDeal> {
    override fun compare(left: DashboardHotDeal, right: DashboardHotDeal): Int =
        previous.compare(left, right).let { compared -> if (compared != 0) compared else (left.headline.lowercase()).compareTo(right.headline.lowercase()) }
}

package com.garleza.superapp.customer

import kotlin.comparisons.compareValues

// Orders hot deals by priority, highest first
class HotDealPriorityComparator : Comparator<DashboardHotDeal> {
    /**
     * Swapping a and b gives descending order, and equal priorities return 0.
     */
    override fun compare(a: DashboardHotDeal, b: DashboardHotDeal): Int =
        compareValues(b.priority, a.priority)
}

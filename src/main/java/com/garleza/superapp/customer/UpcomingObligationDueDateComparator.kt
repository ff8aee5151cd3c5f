package com.garleza.superapp.customer

import kotlin.comparisons.compareValues

// Orders obligations by due date, latest first; a missing due date counts as ""
class UpcomingObligationDueDateComparator : Comparator<DashboardUpcomingObligation> {
    /**
     * Swapping the arguments gives descending order, so a missing dueAt, compared as "", sorts
     * last.
     */
    override fun compare(a: DashboardUpcomingObligation, b: DashboardUpcomingObligation): Int =
        compareValues(b.dueAt ?: "", a.dueAt ?: "")
}

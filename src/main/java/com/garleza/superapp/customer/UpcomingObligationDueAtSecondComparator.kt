/*
 * Orders obligations by their dueAt text, in the same way as UpcomingObligationDueAtComparator.
 */
package com.garleza.superapp.customer

class UpcomingObligationDueAtSecondComparator : Comparator<DashboardUpcomingObligation> {
    override fun compare(left: DashboardUpcomingObligation, right: DashboardUpcomingObligation): Int {
        // A null dueAt maps to a far-future string, which places undated items last.
        val leftSort = left.dueAt ?: "9999-12-31T23:59:59Z"
        val rightSort = right.dueAt ?: "9999-12-31T23:59:59Z"
        return leftSort.compareTo(rightSort)
    }
}

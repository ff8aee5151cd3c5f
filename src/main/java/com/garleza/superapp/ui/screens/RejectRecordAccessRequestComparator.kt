package com.garleza.superapp.ui.screens

import com.garleza.superapp.api.RecordAccessRequestView

// Newest request first; a missing timestamp sorts as an empty string.
internal class RejectRecordAccessRequestComparator : Comparator<RecordAccessRequestView> {
    /**
     * Arguments are swapped for descending order; timestamps compare as plain strings.
     */
    override fun compare(a: RecordAccessRequestView, b: RecordAccessRequestView): Int =
        compareValues(b.requestedAt.orEmpty(), a.requestedAt.orEmpty())
}

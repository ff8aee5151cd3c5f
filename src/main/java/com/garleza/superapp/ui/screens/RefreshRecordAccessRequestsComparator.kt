package com.garleza.superapp.ui.screens

import com.garleza.superapp.api.RecordAccessRequestView

// Newest request first; a missing timestamp sorts as an empty string.
internal class RefreshRecordAccessRequestsComparator : Comparator<RecordAccessRequestView> {
    override fun compare(a: RecordAccessRequestView, b: RecordAccessRequestView): Int {
        // Passing b before a gives descending order, so requests without a timestamp come last.
        return compareValues(b.requestedAt.orEmpty(), a.requestedAt.orEmpty())
    }
}

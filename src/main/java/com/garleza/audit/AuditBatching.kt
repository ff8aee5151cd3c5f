/*
 * chunk cuts an event list into pieces of at most MAX_BATCH_SIZE, and split halves a single list.
 */
package com.garleza.audit

import kotlin.collections.chunked

object AuditBatching {
    fun <T> chunk(
        events: List<T>,
        maxSize: Int = AuditConstants.MAX_BATCH_SIZE,
    ): List<List<T>> {
        if (events.isEmpty()) return emptyList()
        // This check runs after the empty case, so empty input returns an empty list even when
        // maxSize is out of range.
        require(maxSize in 1..AuditConstants.MAX_BATCH_SIZE) {
            "Batch size must be between 1 and ${AuditConstants.MAX_BATCH_SIZE}, was $maxSize"
        }
        return events.chunked(maxSize)
    }

    fun <T> split(events: List<T>): Pair<List<T>, List<T>> {
        if (events.size <= 1) return events to emptyList()
        // For an odd size the extra item goes to the second half, so 5 events split into 2 and 3.
        val mid = events.size / 2
        return events.subList(0, mid) to events.subList(mid, events.size)
    }
}

package com.garleza.audit

import kotlin.collections.ArrayDeque

/**
 * In-memory queue.
 *
 * Bounded by capacity (FIFO drop-oldest on overflow).
 */
class InMemoryAuditEventStore(private val maxCapacity: Int = AuditConstants.MAX_QUEUE_SIZE) : AuditEventStore {

    private val queue: ArrayDeque<AuditEvent> = ArrayDeque()
    private var inflight: List<AuditEvent>? = null

    override fun append(events: List<AuditEvent>) {
        for (ev in events) {
            // Evicts the oldest event before each add, so a batch larger than capacity keeps only
            // its newest events.
            while (queue.size >= maxCapacity) queue.removeFirst()
            queue.addLast(ev)
        }
    }

    override fun leaseBatch(maxCount: Int): List<AuditEvent>? {
        if (queue.isEmpty()) return null
        val n = minOf(maxCount, queue.size)
        val batch = ArrayList<AuditEvent>(n)
        repeat(n) { batch.add(queue.removeFirst()) }
        // Only the latest leased batch is tracked, so a second lease before ack or nack replaces
        // the one nack would return.
        inflight = batch
        return batch
    }

    override fun ack() {
        inflight = null
    }

    override fun nack() {
        val batch = inflight ?: return
        // Re-prepend in original order so FIFO is preserved.
        for (i in batch.indices.reversed()) queue.addFirst(batch[i])
        // Cap size after re-add.
        while (queue.size > maxCapacity) queue.removeLast()
        inflight = null
    }

    override fun recoverStaleLeases() {
        // In-memory inflight has no lease timestamp — nack to return it
        // to the queue so it gets retried.
        nack()
    }

    override fun drain(maxCount: Int): List<AuditEvent>? {
        if (queue.isEmpty()) return null
        val n = minOf(maxCount, queue.size)
        val batch = ArrayList<AuditEvent>(n)
        // Unlike leaseBatch, nothing is recorded as inflight, so nack cannot return these events.
        repeat(n) { batch.add(queue.removeFirst()) }
        return batch
    }

    override fun prependFront(events: List<AuditEvent>) {
        for (i in events.indices.reversed()) queue.addFirst(events[i])
        // Over capacity, this evicts from the back, the newest events, while append evicts the
        // oldest.
        while (queue.size > maxCapacity) queue.removeLast()
    }

    override fun size(): Int = queue.size

    override fun clear() {
        queue.clear()
        inflight = null
    }
}

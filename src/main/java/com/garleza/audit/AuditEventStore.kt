/*
 * Contract for an audit event store that supports appending, leased batches with ack or nack,
 * draining, front reinsertion, lease recovery and clearing.
 */
package com.garleza.audit

interface AuditEventStore {
    fun append(events: List<AuditEvent>)

    fun leaseBatch(maxCount: Int): List<AuditEvent>?

    fun ack()

    fun nack()

    fun drain(maxCount: Int): List<AuditEvent>?

    fun prependFront(events: List<AuditEvent>)

    fun size(): Int

    fun recoverStaleLeases()

    fun clear()
}

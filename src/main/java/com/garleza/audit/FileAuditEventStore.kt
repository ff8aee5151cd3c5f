package com.garleza.audit

import java.io.File
import kotlin.collections.ArrayDeque
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Disk-backed queue under [dir].
 *
 * Same rules as [InMemoryAuditEventStore] (FIFO, drop-oldest over capacity, one leased batch at a
 * time). The queued events and the leased batch are written through [codec] to two files after
 * each change, so a batch leased when the process died is queued again by [recoverStaleLeases].
 */
class FileAuditEventStore(
    private val dir: File,
    private val codec: AuditStoreCodec = PlaintextAuditStoreCodec,
    private val maxCapacity: Int = AuditConstants.MAX_QUEUE_SIZE,
) : AuditEventStore {

    private val queueFile = File(dir, "queue.json")
    private val leaseFile = File(dir, "lease.json")
    private val queue: ArrayDeque<AuditEvent> = ArrayDeque(read(queueFile))
    private var inflight: List<AuditEvent>? = null

    @Synchronized
    override fun append(events: List<AuditEvent>) {
        for (ev in events) {
            while (queue.size >= maxCapacity) queue.removeFirst()
            queue.addLast(ev)
        }
        write(queueFile, queue)
    }

    @Synchronized
    override fun leaseBatch(maxCount: Int): List<AuditEvent>? {
        if (queue.isEmpty()) return null
        val batch = List(minOf(maxCount, queue.size)) { queue.removeFirst() }
        inflight = batch
        // The lease is written before the queue, so a crash in between repeats events, never loses them.
        write(leaseFile, batch)
        write(queueFile, queue)
        return batch
    }

    @Synchronized
    override fun ack() {
        inflight = null
        leaseFile.delete()
    }

    @Synchronized
    override fun nack() {
        putBack(inflight ?: return)
    }

    /** Returns this process's lease, or else one left on disk by an earlier process, to the front. */
    @Synchronized
    override fun recoverStaleLeases() {
        putBack(inflight ?: read(leaseFile))
    }

    @Synchronized
    override fun drain(maxCount: Int): List<AuditEvent>? {
        if (queue.isEmpty()) return null
        val batch = List(minOf(maxCount, queue.size)) { queue.removeFirst() }
        write(queueFile, queue)
        return batch
    }

    @Synchronized
    override fun prependFront(events: List<AuditEvent>) {
        for (i in events.indices.reversed()) queue.addFirst(events[i])
        while (queue.size > maxCapacity) queue.removeLast()
        write(queueFile, queue)
    }

    @Synchronized
    override fun size(): Int = queue.size

    @Synchronized
    override fun clear() {
        queue.clear()
        inflight = null
        leaseFile.delete()
        write(queueFile, queue)
    }

    private fun putBack(batch: List<AuditEvent>) {
        inflight = null
        prependFront(batch)
        leaseFile.delete()
    }

    private fun read(file: File): List<AuditEvent> =
        if (!file.exists()) emptyList()
        else runCatching { json.decodeFromString(serializer, codec.decode(file.readText())) }.getOrDefault(emptyList())

    private fun write(file: File, events: Collection<AuditEvent>) {
        dir.mkdirs()
        file.writeText(codec.encode(json.encodeToString(serializer, events.toList())))
    }

    private companion object {
        val json = Json { ignoreUnknownKeys = true }
        val serializer = ListSerializer(AuditEvent.serializer())
    }
}

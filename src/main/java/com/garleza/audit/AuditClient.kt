/*
 * Buffers UI and session audit events in an AuditEventStore and uploads them in leased batches to
 * a batch endpoint with a bearer token. The track and session methods build events with redacted
 * metadata and pass them to enqueue, which samples, appends and may start a flush. Flushes come
 * from an interval loop, a full buffer, session end or explicit calls. flushSuspending runs one at
 * a time under a mutex: it leases batches, classifies each response, splits rejected batches, and
 * acks or nacks the lease. Shared state is the backoff deadline, the retry counter and the session
 * counters.
 */
package com.garleza.audit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

/**
 * Fire-and-forget UI audit client.
 *
 * Callers just call [enqueue] / [track] and never await. Events are buffered, lease-batched,
 * sampled, sent with a bearer token and retried with backoff. PII in metadata is redacted
 * before it is sent.
 */
class AuditClient(
    val config: Config,
    private val tokenProvider: suspend () -> String?,
    private val transport: AuditHttpTransport,
    private val store: AuditEventStore = InMemoryAuditEventStore(),
    private val extraHeaders: () -> Map<String, String> = { emptyMap() },
    private val onPermanentDrop: ((List<AuditEvent>) -> Unit)? = null,
    private val samplingCallbacks: AuditSampler.Callbacks? = null,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
    private val clock: () -> Long = { currentTimeMs() },
    private val log: (String) -> Unit = { println(it) },
) {

    data class Config(
        val apiBaseUrl: String,
        val portal: String,
        val channel: String,
        val appVersion: String,
        val timezone: String,
        val language: String? = null,
        val flushIntervalMs: Long = 5_000,
        val locationConsentGranted: Boolean = false,
        val samplingRates: AuditSampler.SamplingRates = AuditSampler.SamplingRates(),
    ) {
        /**
         * Computed once per Config. A base ending in "/api/v1/" is trimmed to "/api/v1" and gets
         * "/audit/ui/batch" appended. A bare host gets "/api/v1/audit/ui/batch", so the prefix is
         * never doubled.
         */
        val endpoint: String by lazy {
            val base = apiBaseUrl.trimEnd('/')
            if (base.endsWith("/api/v1")) "$base/audit/ui/batch" else "$base/api/v1/audit/ui/batch"
        }
    }

    // Success means the lease can be acked, including batches deliberately dropped.
    // RetryServerHint means backoffUntilMs was already set from the server's delay. RetryBackoff
    // means the client must compute its own delay.
    private sealed class UploadResult {
        object Success : UploadResult()
        object RetryBackoff : UploadResult()
        object RetryServerHint : UploadResult()
    }

    // Ensures only one coroutine leases and uploads at a time, whether it comes from the interval
    // loop, flush() or flushBlocking.
    private val flushMutex = Mutex()
    // Non-forced flushes return early while clock() is below this value; 0 means no backoff. It is
    // read before the mutex is taken.
    private var backoffUntilMs: Long = 0L
    // Counts consecutive RetryBackoff outcomes and feeds computeBackoffMs. Any successful batch
    // resets it to 0.
    private var retryAttempt: Int = 0

    private var sessionActive: Boolean = false
    private var sessionStartedAtMs: Long = 0L
    private var sessionPageViews: Int = 0
    // Updated by PAGE_VIEW tracks and used as the page of session events, so those events report
    // the last viewed page.
    private var currentPage: String = "/mobile"

    // recoverStaleLeases runs before the loop is launched, so it finishes before the first lease.
    // The loop waits flushIntervalMs, then flushes with the non-forced reason "interval", so it
    // respects backoff. It stops when the scope is cancelled.
    init {
        store.recoverStaleLeases()
        scope.launch {
            while (isActive) {
                delay(config.flushIntervalMs)
                flushSuspending("interval")
            }
        }
    }

    // Events the sampler rejects are neither stored nor counted. From 25 buffered events on, each
    // enqueue launches a "batch_full" flush, but during backoff that flush returns at once and
    // events keep accumulating.
    fun enqueue(event: AuditEvent) {
        if (!AuditSampler.shouldEnqueue(event, config.samplingRates, samplingCallbacks)) return
        store.append(listOf(event))
        if (store.size() >= 25) {
            flush("batch_full")
        }
    }

    // actionLabel falls back to the sanitized element, then to action. With both null, the label
    // equals action. A PAGE_VIEW always moves currentPage but counts toward sessionPageViews only
    // during an active session.
    fun track(
        action: String,
        page: String,
        component: String? = null,
        element: String? = null,
        actionLabel: String? = null,
        resource: String = "UI",
        durationMs: Long? = null,
        metadata: Map<String, String> = emptyMap(),
        timestampMs: Long = clock(),
    ) {
        val event = AuditEvent(
            clientEventId = newUuid(),
            action = action,
            resource = resource,
            portal = config.portal,
            channel = config.channel,
            page = page,
            component = component,
            element = AuditPiiRedactor.sanitizeIdentifier(element),
            actionLabel = actionLabel ?: AuditPiiRedactor.sanitizeIdentifier(element) ?: action,
            appVersion = config.appVersion,
            language = config.language,
            timezone = config.timezone,
            durationMs = durationMs,
            metadata = buildMetadataJson(metadata),
            timestamp = timestampMs,
            locationConsent = config.locationConsentGranted,
        )
        if (action == "PAGE_VIEW") {
            currentPage = page
            if (sessionActive) sessionPageViews += 1
        }
        enqueue(event)
    }

    // Ignored while a session is active. The "reason" entry is added last, so it overrides a
    // caller key of the same name.
    fun sessionStart(timestampMs: Long = clock(), metadata: Map<String, String> = emptyMap()) {
        if (sessionActive) return
        sessionActive = true
        sessionStartedAtMs = timestampMs
        sessionPageViews = 0
        enqueue(
            sessionEvent(
                "SESSION_START",
                timestampMs,
                metadata + mapOf("reason" to "foreground"),
            ),
        )
    }

    // Duration is clamped so a clock going backwards reports 0: start 10_000 and end 9_000 give 0,
    // not -1000. The closing "session_end" flush is a forced reason, so it ignores any backoff.
    fun sessionEnd(reason: String = "background", timestampMs: Long = clock()) {
        if (!sessionActive) return
        val startedAt = sessionStartedAtMs
        sessionActive = false
        val durationMs = (timestampMs - startedAt).coerceAtLeast(0L)
        val pages = sessionPageViews
        sessionPageViews = 0
        enqueue(
            sessionEvent(
                "SESSION_END",
                timestampMs,
                mapOf(
                    "reason" to reason,
                    "pages_visited" to pages.toString(),
                    "total_duration_ms" to durationMs.toString(),
                ),
            ),
        )
        flush("session_end")
    }

    // Returns immediately. Once dispose has cancelled the scope, the launch does nothing.
    fun flush(reason: String = "manual") {
        scope.launch { flushSuspending(reason) }
    }

    // Blocks the calling thread for at most timeoutMs. On timeout the flush is cancelled and
    // nothing signals it; a cancelled flush exits without acking the current lease.
    fun flushBlocking(reason: String = "manual", timeoutMs: Long = 2_000) {
        runBlocking {
            withTimeoutOrNull(timeoutMs) { flushSuspending(reason) }
        }
    }

    suspend fun flushSuspending(reason: String = "manual") {
        val force = reason in FORCE_FLUSH_REASONS
        // Forced reasons skip the backoff check; retryAttempt and backoffUntilMs are still updated
        // by their outcome.
        if (!force && clock() < backoffUntilMs) return
        flushMutex.withLock {
            // A throwing provider and a blank or whitespace-only token both count as no token.
            val token = runCatching { tokenProvider()?.trim()?.takeIf { it.isNotBlank() } }
                .onFailure { log("Audit token unavailable: ${it.message}") }
                .getOrNull()
            if (token == null) {
                // Without a token nothing is uploaded; the buffer is only cut back to its
                // unauthenticated limit.
                trimUnauthenticatedBuffer()
                return
            }
            while (true) {
                // Keeps leasing until the store returns null, so one flush can send many batches.
                // The first failure ends the flush and leaves the rest buffered.
                val batch = store.leaseBatch(AuditConstants.MAX_BATCH_SIZE) ?: return
                when (uploadBatchWithSplitting(token, batch)) {
                    UploadResult.Success -> {
                        store.ack()
                        retryAttempt = 0
                        backoffUntilMs = 0
                    }
                    UploadResult.RetryServerHint -> {
                        store.nack()
                        return
                    }
                    UploadResult.RetryBackoff -> {
                        store.nack()
                        // Uses the attempt count before incrementing: the first failure calls
                        // computeBackoffMs(0) and sets retryAttempt to 1.
                        backoffUntilMs = clock() + AuditRetryPolicy.computeBackoffMs(retryAttempt)
                        retryAttempt += 1
                        return
                    }
                }
            }
        }
    }

    // The final flush gets 1.5 s and its errors are ignored. Cancelling the scope afterwards stops
    // the interval loop and any later flush() launches.
    fun dispose() {
        runCatching { flushBlocking("dispose", 1_500) }
        scope.cancel()
    }

    // A permanent drop is reported as Success so the lease is acked and the events leave the
    // store. On SplitAndRetry the halves are uploaded recursively in order, and a one-event batch
    // is dropped. If either half fails, a server hint outranks client backoff.
    private suspend fun uploadBatchWithSplitting(
        token: String,
        batch: List<AuditEvent>,
    ): UploadResult {
        val res = sendBatch(token, batch)
        when (val outcome = AuditRetryPolicy.classify(res)) {
            AuditRetryPolicy.Outcome.Success -> return UploadResult.Success
            AuditRetryPolicy.Outcome.PermanentDrop -> {
                log("Dropping ${batch.size} audit events (HTTP ${res.statusCode})")
                onPermanentDrop?.invoke(batch)
                return UploadResult.Success
            }
            AuditRetryPolicy.Outcome.SplitAndRetry -> {
                if (batch.size <= 1) {
                    log("Single-event batch rejected with 413, dropping")
                    onPermanentDrop?.invoke(batch)
                    return UploadResult.Success
                }
                val (first, second) = AuditBatching.split(batch)
                val a = if (first.isNotEmpty()) uploadBatchWithSplitting(token, first) else UploadResult.Success
                val b = if (second.isNotEmpty()) uploadBatchWithSplitting(token, second) else UploadResult.Success
                if (a == UploadResult.Success && b == UploadResult.Success) return UploadResult.Success
                return if (a == UploadResult.RetryServerHint || b == UploadResult.RetryServerHint) {
                    UploadResult.RetryServerHint
                } else {
                    UploadResult.RetryBackoff
                }
            }
            is AuditRetryPolicy.Outcome.RetryAfterDelay -> {
                // Only a positive server delay sets the deadline here. Zero or negative falls
                // through to client-computed backoff.
                if (outcome.delayMs > 0) {
                    backoffUntilMs = clock() + outcome.delayMs
                    return UploadResult.RetryServerHint
                }
                return UploadResult.RetryBackoff
            }
        }
    }

    // Headers from extraHeaders are added after the fixed ones, so a same-named entry replaces
    // them. Transport exceptions become a networkError result, so AuditRetryPolicy.classify
    // handles them like any other response.
    private suspend fun sendBatch(token: String, batch: List<AuditEvent>): AuditHttpResult {
        val body = payloadJson.encodeToString(ListSerializer(AuditEvent.serializer()), batch)
        val headers = mutableMapOf(
            "Content-Type" to "application/json",
            "X-Emali2-Portal" to config.portal,
            "X-Emali2-App-Version" to config.appVersion,
        )
        headers.putAll(extraHeaders())
        return runCatching {
            transport.post(config.endpoint, token, headers, body)
        }.onFailure { log("Audit upload error: ${it.message}") }
            .getOrElse { AuditHttpResult.networkError(it.message) }
    }

    private fun trimUnauthenticatedBuffer() {
        val size = store.size()
        // Only the excess is drained: with a limit L and L+5 stored events, drain(5) is called. A
        // null result from drain is not logged.
        if (size > AuditConstants.UNAUTHENTICATED_BUFFER_LIMIT) {
            val evicted = store.drain(size - AuditConstants.UNAUTHENTICATED_BUFFER_LIMIT)
            if (evicted != null) {
                log("Evicting ${evicted.size} unauthenticated audit events")
            }
        }
    }

    // element is the lowercased action, so "SESSION_START" becomes "session_start"; durationMs is
    // not set.
    private fun sessionEvent(
        action: String,
        timestampMs: Long,
        extra: Map<String, String> = emptyMap(),
    ): AuditEvent = AuditEvent(
        clientEventId = newUuid(),
        action = action,
        resource = "SESSION",
        portal = config.portal,
        channel = config.channel,
        page = currentPage,
        component = "session",
        element = action.lowercase(),
        actionLabel = action,
        appVersion = config.appVersion,
        language = config.language,
        timezone = config.timezone,
        metadata = buildMetadataJson(extra),
        timestamp = timestampMs,
    )

    // Keys and values pass through the redactor, and entries whose value sanitizes to null are
    // skipped. If two raw keys sanitize to the same key, the later one wins. An empty result gives
    // null, which payloadJson omits.
    private fun buildMetadataJson(raw: Map<String, String>): String? {
        if (raw.isEmpty()) return null
        val obj = buildJsonObject {
            for ((k, v) in raw) {
                val key = AuditPiiRedactor.sanitizeKey(k)
                val value = AuditPiiRedactor.sanitizeValue(k, v) ?: continue
                put(key, JsonPrimitive(value))
            }
        }
        if (obj.isEmpty()) return null
        val json = payloadJson.encodeToString(JsonObject.serializer(), obj)
        // Metadata is capped at 2000 characters. Entries are dropped from the end until it fits.
        return if (json.length > AuditConstants.MAX_METADATA_LENGTH) {
            fitMetadata(obj)
        } else {
            json
        }
    }

    // Drops entries one at a time from the end, in the original map order, and re-encodes after
    // each drop. With 3 entries it tries 2, then 1. If a single entry is still too long, it
    // returns null and the metadata is omitted.
    private fun fitMetadata(obj: JsonObject): String? {
        var kept = obj.entries.toList()
        while (kept.size > 1) {
            kept = kept.dropLast(1)
            val json = payloadJson.encodeToString(JsonObject.serializer(), JsonObject(kept.associate { it.key to it.value }))
            if (json.length <= AuditConstants.MAX_METADATA_LENGTH) return json
        }
        return null
    }

    companion object {
        /**
         * encodeDefaults writes defaulted event fields, and explicitNulls = false omits null ones
         * from the payload.
         */
        private val payloadJson = Json {
            encodeDefaults = true
            explicitNulls = false
            ignoreUnknownKeys = true
        }

        /**
         * Reasons that bypass backoffUntilMs; every other reason, including "interval",
         * "batch_full" and "manual", waits for the deadline.
         */
        private val FORCE_FLUSH_REASONS = setOf(
            "app_background",
            "logout",
            "dispose",
            "session_end",
        )
    }
}

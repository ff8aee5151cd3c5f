package com.garleza.superapp.analytics

/** Lightweight telemetry contract for local logging or analytics backends. */
interface AnalyticsTracker {
    /**
     * Track a telemetry event and enqueue it for delivery.
     *
     * Implementations should treat this as best-effort and never throw.
     */
    fun track(event: TelemetryEvent)

    /** Convenience helper to record events without manually constructing [TelemetryEvent]. */
    fun track(
        surface: TelemetrySurface,
        action: TelemetryAction,
        target: String? = null,
        flowId: String? = null,
        status: String? = null,
        errorCode: String? = null,
        errorMessage: String? = null,
        metadata: Map<String, String> = emptyMap(),
        timestampMs: Long = System.currentTimeMillis(),
    ) {
        // Wraps the arguments in a TelemetryEvent and routes it through the single-event overload,
        // so an implementation only has to override that one.
        track(
            TelemetryEvent(
                surface = surface,
                action = action,
                target = target,
                flowId = flowId,
                status = status,
                errorCode = errorCode,
                errorMessage = errorMessage,
                metadata = metadata,
                timestampMs = timestampMs,
            )
        )
    }

    /** Optional session lifecycle signals (best-effort). */
    fun trackSessionStart(timestampMs: Long = System.currentTimeMillis()) {}
    /**
     * Session hooks and flush are no-ops by default, so a tracker that only logs events can leave
     * them out.
     */
    fun trackSessionEnd(reason: String = "background", timestampMs: Long = System.currentTimeMillis()) {}

    /** Request a best-effort flush (e.g. on background). */
    fun flush(reason: String = "manual") {}

    /**
     * Best-effort flush that may block briefly for durability.
     *
     * The default implementation simply delegates to [flush].
     */
    fun flushBlocking(trigger: String = "manual", budgetMs: Long = 2_000) {
        // The default ignores budgetMs; a tracker that needs a bounded wait must override this.
        flush(trigger)
    }

    /** Optional lifecycle hook (best-effort). */
    fun dispose() {}
}

package com.garleza.audit

/**
 * Stateless sampling gate.
 *
 * Decides whether an event should be enqueued.
 *
 * Sampling is deterministic on (clientEventId, action) — the same event
 * always produces the same drop/keep decision.
 */
object AuditSampler {

    data class SamplingRates(
        val page: Double = 1.0,
        val beacon: Double = 0.1,
        val button: Double = 1.0,
        val link: Double = 1.0,
        val filter: Double = 1.0,
        val tab: Double = 1.0,
        val modal: Double = 1.0,
        val default: Double = 1.0,
    ) {
        /**
         * Any action not listed here, including the always-keep ones, uses the default rate.
         */
        fun rateFor(action: String): Double = when (action) {
            "PAGE_VIEW" -> page
            "BEACON" -> beacon
            "UI_BUTTON" -> button
            "UI_LINK" -> link
            "UI_FILTER" -> filter
            "UI_TAB" -> tab
            "UI_MODAL" -> modal
            else -> default
        }
    }

    /**
     * Action types that are NEVER sampled out.
     * These are always captured regardless of configured sampling rates.
     */
    val ALWAYS_KEEP_ACTIONS: Set<String> = setOf(
        "SEARCH_EXECUTED",
        "EXPORT_TRIGGERED",
        "FORM_SUBMITTED",
        "SESSION_START",
        "SESSION_END",
    )

    interface Callbacks {
        fun onSampled(action: String) {}
        fun onDropped(action: String) {}
    }

    fun shouldEnqueue(
        event: AuditEvent,
        rates: SamplingRates,
        callbacks: Callbacks? = null,
    ): Boolean {
        // Checked before any rate lookup, so these actions are kept even when their configured
        // rate is 0.0, and they still fire onSampled.
        if (event.action in ALWAYS_KEEP_ACTIONS) {
            callbacks?.onSampled(event.action)
            return true
        }
        val rate = rates.rateFor(event.action)
        val keep = when {
            // Rates of 1.0 or more and 0.0 or less skip hashing, so out-of-range values act as
            // keep-all or drop-all.
            rate >= 1.0 -> true
            rate <= 0.0 -> false
            else -> deterministicHash(event.clientEventId, event.action) < rate
        }
        if (keep) callbacks?.onSampled(event.action) else callbacks?.onDropped(event.action)
        return keep
    }

    /** MurmurHash3-finalizer 64-bit mix → uniform [0, 1). Same input always maps to same output. */
    private fun deterministicHash(clientEventId: String, action: String): Double {
        // String.hashCode is fixed by the JVM spec, so the same pair hashes the same way across
        // runs and processes.
        val str = clientEventId.hashCode().toLong() * 31 + action.hashCode()
        var z = (str xor (str ushr 33)) * -49064778989728563L
        z = (z xor (z ushr 33)) * -4265267296055464877L
        z = z xor (z ushr 33)
        // Clearing the sign bit keeps the value non-negative, so the quotient falls between 0 and
        // 1.
        val unsigned = z and Long.MAX_VALUE
        return unsigned.toDouble() / Long.MAX_VALUE.toDouble()
    }
}

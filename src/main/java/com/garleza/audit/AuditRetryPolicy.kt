/*
 * Maps HTTP results to send outcomes and computes jittered exponential backoff delays.
 */
package com.garleza.audit

import kotlin.math.min
import kotlin.math.pow
import kotlin.random.Random

object AuditRetryPolicy {
    sealed class Outcome {
        object Success : Outcome()
        data class RetryAfterDelay(val delayMs: Long) : Outcome()
        object SplitAndRetry : Outcome()
        object PermanentDrop : Outcome()
    }

    /**
     * 413 is tested before the 4xx drop because it falls in 400..499; 429, 5xx, status 0 and other
     * codes retry after retryAfterSeconds times 1000, or 0 when it is null.
     */
    fun classify(result: AuditHttpResult): Outcome =
        when {
            result.isSuccess -> Outcome.Success
            result.isPayloadTooLarge -> Outcome.SplitAndRetry
            result.isPermanentFailure -> Outcome.PermanentDrop
            else -> Outcome.RetryAfterDelay(
                result.retryAfterSeconds?.times(1000) ?: 0L,
            )
        }

    /**
     * The delay doubles from 5 s per attempt, is capped at 300 s and gets up to ±25% jitter, so
     * attempt 3 gives 40 s ±10 s, and results below 5 s are raised to 5 s.
     */
    fun computeBackoffMs(attemptIndex: Int): Long {
        val base = min(
            INITIAL_BACKOFF_MS * BACKOFF_MULTIPLIER.pow(attemptIndex.toDouble()),
            MAX_BACKOFF_MS.toDouble(),
        )
        val jitter = base * JITTER_FRACTION * (Random.nextDouble() * 2 - 1)
        return (base + jitter).toLong().coerceAtLeast(INITIAL_BACKOFF_MS)
    }

    private const val INITIAL_BACKOFF_MS = 5_000L
    private const val MAX_BACKOFF_MS = 300_000L
    private const val BACKOFF_MULTIPLIER = 2.0
    private const val JITTER_FRACTION = 0.25
}

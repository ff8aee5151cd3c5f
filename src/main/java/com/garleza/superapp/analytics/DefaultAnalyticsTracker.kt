package com.garleza.superapp.analytics

import android.content.Context
import android.util.Log

/** Default runtime tracker selection for the application composition root. */
object DefaultAnalyticsTracker {
    private const val DEFAULT_TAG = "AnalyticsTracker"

    /**
     * Creates the default lightweight tracker implementation.
     *
     * The current implementation emits telemetry events to Logcat with a stable tag and
     * falls back safely to [NoOpAnalyticsTracker] if logger initialization fails.
     */
    fun create(
        tag: String = DEFAULT_TAG,
        enableLogging: Boolean = true,
    ): AnalyticsTracker {
        // With logging disabled this returns the shared no-op object and never builds a Logcat
        // tracker.
        if (!enableLogging) {
            return NoOpAnalyticsTracker
        }
        // Only a failure while constructing the tracker is caught. It is logged under the same
        // tag, and the no-op tracker is returned in its place.
        return runCatching { LogcatAnalyticsTracker(tag = tag) }
            .onFailure { error ->
                Log.w(tag, "Falling back to no-op tracker due to logger initialization failure.", error)
            }
            .getOrDefault(NoOpAnalyticsTracker)
    }

    /**
     * Default audit backend for the native mobile app.
     *
     * Combines optional Logcat output with the native audit uploader.
     */
    fun createNativeAuditUploader(
        context: Context,
        apiBaseUrl: String,
        tokenProvider: suspend () -> String?,
        portal: String,
        auditHeadersProvider: () -> Map<String, String>,
        tag: String = DEFAULT_TAG,
        enableLogging: Boolean = true,
    ): AnalyticsTracker {
        // The Logcat tracker goes first, so the composite gives it each event before the uploader.
        // With logging off, the list holds only the uploader.
        val trackers = buildList<AnalyticsTracker> {
            if (enableLogging) {
                add(LogcatAnalyticsTracker(tag = tag))
            }
            // This construction is not wrapped in runCatching, so a failure here reaches the
            // caller.
            add(
                NativeAuditAnalyticsTracker(
                    context = context.applicationContext,
                    apiBaseUrl = apiBaseUrl,
                    tokenProvider = tokenProvider,
                    portal = portal,
                    auditHeadersProvider = auditHeadersProvider,
                    tag = tag,
                )
            )
        }
        return CompositeAnalyticsTracker(trackers)
    }

    /**
     * No-op fallback tracker for tests, previews, or disabled configurations.
     */
    fun noOp(): AnalyticsTracker = NoOpAnalyticsTracker
}

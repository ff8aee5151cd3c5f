/*
 * Turns app telemetry events into audit SDK calls: each TelemetryEvent becomes one
 * AuditClient.track call with a page path, a component, a sanitized element and a trimmed metadata
 * map. The AuditClient is built once in init. It gets a disk queue under the app files directory
 * (or a store from storeFactory), an OkHttp transport, and a header lambda that merges fixed app
 * headers with auditHeadersProvider output. Session, flush and dispose calls go straight to that
 * client, which runs its background work on the injected scope.
 */
package com.garleza.superapp.analytics

import android.content.Context
import android.util.Log
import com.garleza.audit.AuditClient
import com.garleza.audit.AuditEventStore
import com.garleza.audit.AuditPiiRedactor
import com.garleza.audit.FileAuditEventStore
import com.garleza.audit.OkHttpAuditTransport
import java.io.File
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.OkHttpClient

/**
 * Native audit logging backend.
 *
 * Forwards telemetry events to the audit SDK client, which queues them on disk and uploads
 * them in batches.
 */
class NativeAuditAnalyticsTracker(
    context: Context,
    private val apiBaseUrl: String,
    private val tokenProvider: suspend () -> String?,
    private val portal: String,
    private val auditHeadersProvider: () -> Map<String, String>,
    private val tag: String = DEFAULT_TAG,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    private val http: OkHttpClient = defaultHttpClient(),
    private val storeFactory: ((File) -> AuditEventStore)? = null,
) : AnalyticsTracker {
    /**
     * Keeping the application context instead of the passed one stops the tracker from holding a
     * shorter-lived context, such as an Activity.
     */
    private val appContext = context.applicationContext

    private val auditClient: AuditClient

    init {
        // When storeFactory is given, it receives this same directory and replaces the default
        // FileAuditEventStore.
        val storeDir = appContext.filesDir.resolve("emali2_audit_queue")
        auditClient = AuditClient(
            config =
                AuditClient.Config(
                    apiBaseUrl = apiBaseUrl,
                    portal = portal,
                    channel = CHANNEL_MOBILE_ANDROID,
                    appVersion = "0.1.1",
                    timezone = TimeZone.getDefault().id,
                    language = currentLanguageTag(appContext),
                ),
            tokenProvider = tokenProvider,
            transport = OkHttpAuditTransport(http),
            store = storeFactory?.invoke(storeDir)
                ?: FileAuditEventStore(storeDir),
            extraHeaders = {
                val provided = auditHeadersProvider()
                buildMap {
                    // Fixed headers go in first, and later put calls replace values, so a
                    // non-blank provided header with the same name (for example X-Emali2-Portal)
                    // overrides them.
                    put("X-Emali2-Portal", portal)
                    put("X-Emali2-App-Version", "0.1.1")
                    put("X-Emali2-App-Build", "2")
                    put("X-Emali2-Build-Sha", "2be758b8e736")
                    // User-Agent is copied even when its value is blank, whereas the loop below
                    // copies only non-blank names and values.
                    provided["User-Agent"]?.let { put("User-Agent", it) }
                    provided.forEach { (name, value) ->
                        if (name.isNotBlank() && value.isNotBlank()) {
                            put(name, value)
                        }
                    }
                }
            },
            onPermanentDrop = { events ->
                Log.w(tag, "Dropping ${events.size} rejected audit events (permanent 4xx)")
            },
            scope = scope,
            log = { msg -> Log.d(tag, msg) },
        )
    }

    /**
     * If sanitizeIdentifier returns null for the target, element stays null and actionLabel falls
     * back to the action's wireName.
     */
    override fun track(event: TelemetryEvent) {
        val page = "/mobile/${event.surface.wireName}"
        val safeElement = AuditPiiRedactor.sanitizeIdentifier(event.target)
        val elementName = safeElement ?: event.action.wireName
        val metadata = mutableMapOf<String, String>()
        metadata.putIfNotBlank("event_name", event.eventName)
        metadata.putIfNotBlank("surface", event.surface.wireName)
        metadata.putIfNotBlank("action", event.action.wireName)
        metadata.putIfNotBlank("flow_id", event.flowId)
        metadata.putIfNotBlank("status", event.status)
        metadata.putIfNotBlank("error_code", event.errorCode)
        event.errorMessage?.let { metadata.putIfNotBlank("error_message", it) }
        // Caller metadata is added last, so a key that trims to an existing one, such as "status",
        // replaces the event's own field value.
        event.metadata.forEach { (k, v) -> metadata.putIfNotBlank(k, v) }

        // resource is fixed to "UI", and toAuditAction folds most actions into UI_CLICK.
        auditClient.track(
            action = event.action.toAuditAction(),
            page = page,
            component = event.surface.wireName,
            element = safeElement,
            actionLabel = elementName,
            resource = "UI",
            metadata = metadata,
            timestampMs = event.timestampMs,
        )
    }

    override fun trackSessionStart(timestampMs: Long) {
        auditClient.sessionStart(timestampMs = timestampMs)
    }

    override fun trackSessionEnd(reason: String, timestampMs: Long) {
        auditClient.sessionEnd(reason = reason, timestampMs = timestampMs)
    }

    override fun flush(reason: String) {
        auditClient.flush(reason)
    }

    override fun flushBlocking(trigger: String, budgetMs: Long) {
        auditClient.flushBlocking(reason = trigger, timeoutMs = budgetMs)
    }

    override fun dispose() {
        auditClient.dispose()
    }

    companion object {
        private const val DEFAULT_TAG = "NativeAuditAnalytics"
        const val CHANNEL_MOBILE_ANDROID = "MOBILE_ANDROID"

        /**
         * Trailing slashes are removed first; "host/api/v1/" becomes "host/api/v1/audit/ui/batch",
         * and "host" becomes "host/api/v1/audit/ui/batch".
         */
        fun buildEndpoint(apiBaseUrl: String): String {
            val base = apiBaseUrl.trimEnd('/')
            return if (base.endsWith("/api/v1")) {
                "$base/audit/ui/batch"
            } else {
                "$base/api/v1/audit/ui/batch"
            }
        }

        /**
         * callTimeout caps each whole request at 15 seconds, covering connect, write and read
         * together.
         */
        private fun defaultHttpClient(): OkHttpClient =
            OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .callTimeout(15, TimeUnit.SECONDS)
                .build()

        /**
         * The first configured locale wins, and the JVM default is used only when that entry is
         * null.
         */
        private fun currentLanguageTag(context: Context): String {
            val configLocale = context.resources.configuration.locales[0]
            return configLocale?.toLanguageTag() ?: Locale.getDefault().toLanguageTag()
        }

        /**
         * Key and value are both trimmed, and the pair is skipped when either one is blank or the
         * value is null; for example, (" flow_id ", " a1 ") is stored as flow_id=a1.
         */
        private fun MutableMap<String, String>.putIfNotBlank(key: String, value: String?) {
            val k = key.trim().takeIf { it.isNotBlank() } ?: return
            val v = value?.trim()?.takeIf { it.isNotBlank() } ?: return
            put(k, v)
        }
    }
}

/**
 * This when must cover every enum case, so adding a TelemetryAction constant fails compilation
 * until it is mapped here.
 */
private fun TelemetryAction.toAuditAction(): String = when (this) {
    TelemetryAction.OPEN -> "PAGE_VIEW"
    TelemetryAction.SCROLL -> "UI_SCROLL"
    TelemetryAction.CLICK,
    TelemetryAction.SUBMIT,
    TelemetryAction.SUCCESS,
    TelemetryAction.FAIL,
    -> "UI_CLICK"
}

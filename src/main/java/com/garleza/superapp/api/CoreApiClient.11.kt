package com.garleza.superapp.api

import android.util.Log
import com.garleza.superapp.auth.SessionExpiredException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

class CoreApiClient(
    private val baseUrl: String,
    private val auditHeadersProvider: () -> Map<String, String>,
    private val organizationIdProvider: () -> Int?,
    private val organizationUnitIdProvider: () -> Int?,
    internal val logTag: String,
    private val forceRefreshTokenProvider: (suspend () -> String)? = null,
    private val onSessionExpired: (SessionExpiredException) -> Unit = {}
) {

    // Runs block at most twice: a SessionExpiredException triggers one token refresh and a single
    // retry, and any other error is rethrown unchanged.
    private suspend inline fun <T> withAuthorizedToken(
        path: String,
        crossinline block: suspend (String) -> T
    ): T {
        val initialToken = withContext(Dispatchers.IO) { fetchInitialToken() }
        return try {
            block(initialToken)
        } catch (error: Throwable) {
            val session = error as? SessionExpiredException ?: throw error
            val refresher = forceRefreshTokenProvider
            if (refresher == null) {
                notifySessionExpired(session)
                throw error
            }

            Log.w(logTag, "Retrying $path after session failure: ${session.message}")
            // If the refresh itself fails, listeners are told only when it was a session expiry,
            // and that error propagates in place of the first.
            val refreshedToken = runCatching {
                withContext(Dispatchers.IO) { refresher() }
            }.getOrElse { refreshError ->
                if (refreshError is SessionExpiredException) {
                    notifySessionExpired(refreshError)
                }
                throw refreshError
            }

            try {
                block(refreshedToken)
            } catch (retryError: Throwable) {
                if (retryError is SessionExpiredException) {
                    notifySessionExpired(retryError)
                }
                throw retryError
            }
        }
    }

    private fun throwIfSessionExpired(
        path: String,
        statusCode: Int? = null,
        responseBody: String? = null,
        message: String? = null
    ) {
        val combinedMessage = listOfNotNull(message, responseBody)
            .joinToString(" ")
            .trim()

        // A 401 always counts as expired; any other status, or none, counts only when the text
        // matches a known phrase.
        val looksExpired = when {
            statusCode == 401 -> true
            statusCode == 400 || statusCode == 403 -> looksLikeSessionFailure(combinedMessage)
            else -> looksLikeSessionFailure(combinedMessage)
        }

        if (!looksExpired) {
            return
        }

        val resolvedMessage = buildString {
            // For example, status 401 on "/x" gives "HTTP 401 while calling /x"; without a status,
            // the first 180 characters of the text are used.
            append(statusCode?.let { "HTTP $it" } ?: combinedMessage.takeIf { it.isNotBlank() }?.take(180) ?: "Session expired")
            append(" while calling ")
            append(path)
        }
        throw SessionExpiredException(resolvedMessage)
    }

    private fun notifySessionExpired(error: SessionExpiredException) {
        // A failing callback is only logged, so the session error the caller sees is never
        // replaced by the callback's own error.
        runCatching { onSessionExpired(error) }
            .onFailure { notifyError ->
                Log.w(logTag, "Failed to notify session expiry: ${notifyError.message}", notifyError)
            }
    }

    private fun looksLikeSessionFailure(message: String?): Boolean {
        // Case-insensitive substring match, so "JWT Expired at ..." qualifies; null or blank text
        // never does.
        val value = message?.trim()?.lowercase().orEmpty()
        if (value.isBlank()) return false
        return listOf(
            "invalid_grant",
            "missing access token",
            "authorization configuration",
            "invalid token",
            "token expired",
            "jwt expired",
            "full authentication is required",
            "authentication required",
            "session expired"
        ).any(value::contains)
    }

    private fun buildUrl(path: String): String {
        val cleanBase = baseUrl.trimEnd('/')
        val cleanPath = if (path.startsWith("/")) path else "/$path"
        return "$cleanBase$cleanPath"
    }

    private fun organizationHeaders(
        includeOrganizationUnit: Boolean = true,
        organizationUnitId: Int? = organizationUnitIdProvider()
    ): Map<String, String> {
        val headers = linkedMapOf<String, String>()
        // Zero or negative ids are omitted rather than sent.
        organizationIdProvider()?.takeIf { it > 0 }?.let { headers["X-Organization-Id"] = it.toString() }
        if (includeOrganizationUnit) {
            organizationUnitId?.takeIf { it > 0 }?.let { headers["X-Organization-Unit-Id"] = it.toString() }
        }
        return headers
    }

    internal fun applyRequestHeaders(builder: Request.Builder, extraHeaders: Map<String, String> = emptyMap()) {
        auditHeadersProvider().forEach { (name, value) ->
            if (value.isNotBlank()) builder.header(name, value)
        }
        // Applied after the audit headers, so an extra header replaces one of the same name; blank
        // values are skipped.
        extraHeaders.forEach { (name, value) ->
            if (value.isNotBlank()) builder.header(name, value)
        }
    }

    private fun parseInt(string: String?): Int? {
        val value = string?.trim().orEmpty()
        if (value.isBlank()) return null
        return value.toIntOrNull()
    }
}

/*
 * Holds an HTTP status, optional retry-after seconds and error text, and derives the status
 * categories that AuditRetryPolicy.classify reads.
 */
package com.garleza.audit

data class AuditHttpResult(
    val statusCode: Int,
    val retryAfterSeconds: Long?,
    val errorMessage: String?,
) {
    val isSuccess: Boolean get() = statusCode in 200..299
    /**
     * 429 is excluded so rate limits stay retryable, but 413 still counts here, so callers must
     * test isPayloadTooLarge first.
     */
    val isPermanentFailure: Boolean get() = statusCode in 400..499 && statusCode != 429
    val isRateLimited: Boolean get() = statusCode == 429
    val isPayloadTooLarge: Boolean get() = statusCode == 413
    val isServerError: Boolean get() = statusCode >= 500
    val isNetworkError: Boolean get() = statusCode == 0

    companion object {
        fun networkError(message: String? = null) = AuditHttpResult(
            statusCode = 0,
            retryAfterSeconds = null,
            errorMessage = message,
        )
    }
}

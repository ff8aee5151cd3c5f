/*
 * Shared numeric limits for batch and queue sizes, a gzip byte threshold, and text length caps.
 */
package com.garleza.audit

object AuditConstants {
    const val MAX_BATCH_SIZE = 25
    const val MAX_QUEUE_SIZE = 200
    const val GZIP_THRESHOLD_BYTES = 1024
    const val MAX_METADATA_KEY_LENGTH = 80
    const val MAX_METADATA_VALUE_LENGTH = 240
    const val MAX_METADATA_LENGTH = 2000
    const val MAX_IDENTIFIER_LENGTH = 96
    const val UNAUTHENTICATED_BUFFER_LIMIT = 50
}

/*
 * Names the fixed payload keys written by TelemetryEvent.toPayload; a metadata key with the same
 * name overwrites that entry.
 */
package com.garleza.superapp.analytics

object TelemetryPayloadKeys {
    const val EVENT_NAME = "event_name"
    const val SURFACE = "surface"
    const val ACTION = "action"
    const val TARGET = "target"
    const val FLOW_ID = "flow_id"
    const val STATUS = "status"
    const val ERROR_CODE = "error_code"
    const val ERROR_MESSAGE = "error_message"
    const val TIMESTAMP_MS = "timestamp_ms"
}

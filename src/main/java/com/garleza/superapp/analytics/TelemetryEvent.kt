/*
 * Holds one telemetry event and flattens it into an insertion-ordered string map: the four fixed
 * keys first, then the optional fields, then metadata entries.
 */
package com.garleza.superapp.analytics

data class TelemetryEvent(
    val surface: TelemetrySurface,
    val action: TelemetryAction,
    val target: String? = null,
    val flowId: String? = null,
    val status: String? = null,
    val errorCode: String? = null,
    val errorMessage: String? = null,
    val metadata: Map<String, String> = emptyMap(),
    val timestampMs: Long = System.currentTimeMillis(),
) {
    /**
     * Computed on each read, e.g. PAY with SUBMIT gives "ux.pay.submit".
     */
    val eventName: String
        get() = TelemetryNaming.canonicalEventName(surface, action)

    fun toPayload(): Map<String, String> {
        val payload = linkedMapOf(
            TelemetryPayloadKeys.EVENT_NAME to eventName,
            TelemetryPayloadKeys.SURFACE to surface.wireName,
            TelemetryPayloadKeys.ACTION to action.wireName,
            TelemetryPayloadKeys.TIMESTAMP_MS to timestampMs.toString(),
        )

        // Null or blank optional fields are left out rather than sent as empty strings.
        if (!target.isNullOrBlank()) payload[TelemetryPayloadKeys.TARGET] = target
        if (!flowId.isNullOrBlank()) payload[TelemetryPayloadKeys.FLOW_ID] = flowId
        if (!status.isNullOrBlank()) payload[TelemetryPayloadKeys.STATUS] = status
        if (!errorCode.isNullOrBlank()) payload[TelemetryPayloadKeys.ERROR_CODE] = errorCode
        if (!errorMessage.isNullOrBlank()) payload[TelemetryPayloadKeys.ERROR_MESSAGE] = errorMessage

        // Metadata is written last, so a metadata key equal to a fixed key such as "status"
        // overwrites that value; entries with a blank key or a blank value are dropped.
        metadata
            .filterKeys { it.isNotBlank() }
            .filterValues { it.isNotBlank() }
            .forEach { (key, value) ->
                payload[key] = value
            }

        return payload
    }
}

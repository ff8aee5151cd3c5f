/*
 * Builds dotted event names from the prefix and the surface and action wire names.
 */
package com.garleza.superapp.analytics

object TelemetryNaming {
    const val EVENT_PREFIX = "ux"

    fun canonicalEventName(surface: TelemetrySurface, action: TelemetryAction): String {
        return "$EVENT_PREFIX.${surface.wireName}.${action.wireName}"
    }

    /**
     * Rebuilt on each read with surfaces outer and actions inner, giving 6 × 6 = 36 names.
     */
    val canonicalEvents: List<String>
        get() = TelemetrySurface.entries.flatMap { surface ->
            TelemetryAction.entries.map { action -> canonicalEventName(surface, action) }
        }
}

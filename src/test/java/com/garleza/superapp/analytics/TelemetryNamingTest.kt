/*
 * Checks that canonical event names are "ux.", then the surface, then the action, and that the
 * full list has 36 distinct names in a fixed order.
 */
package com.garleza.superapp.analytics

import org.junit.Assert.assertEquals
import org.junit.Test

class TelemetryNamingTest {
    @Test
    fun eventNamesJoinSurfaceAndActionWireNames() {
        assertEquals("ux.pay.submit", TelemetryNaming.canonicalEventName(TelemetrySurface.PAY, TelemetryAction.SUBMIT))
        val names = TelemetryNaming.canonicalEvents
        assertEquals(36, names.size)
        assertEquals(36, names.toSet().size)
        assertEquals("ux.home.open", names.first())
        assertEquals("ux.services.fail", names.last())
    }
}

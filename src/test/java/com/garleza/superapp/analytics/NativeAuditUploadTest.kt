/*
 * Builds the native audit uploader the app builds and points it at the core API server from
 * StubServersRule, records a session start and one pay submission, flushes them as a logout would,
 * then reads what the server recorded. The uploader is disposed even when tracking or flushing
 * throws, and the recorded events are read only after that.
 */
package com.garleza.superapp.analytics

import com.garleza.stubs.CoreApiStub
import com.garleza.stubs.StubJwt
import com.garleza.stubs.StubServersRule
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job: UI events reach the core API's audit endpoint through the uploader the app builds. */
@RunWith(RobolectricTestRunner::class)
class NativeAuditUploadTest {
    @get:Rule
    val stubs = StubServersRule()

    private fun upload(token: String): List<String> {
        val tracker = DefaultAnalyticsTracker.createNativeAuditUploader(
            RuntimeEnvironment.getApplication(),
            "https://api.test.platform.example/api/v1",
            { token },
            "customer-mobile-android",
            { mapOf("User-Agent" to "ua-test") },
        )
        try {
            tracker.trackSessionStart()
            tracker.track(TelemetrySurface.PAY, TelemetryAction.SUBMIT, target = "send 76123456", status = "ok")
            // A blocking flush, limited to 5,000 ms, so the events are at the server before the
            // stub's audit list is read.
            tracker.flushBlocking(trigger = "logout", budgetMs = 5_000)
        } finally {
            tracker.dispose()
        }
        return CoreApiStub.auditEvents.map { it.toString() }
    }

    @Test
    fun trackedEventsAreUploadedOnLogoutFlush() {
        val token = StubJwt.unsigned(buildJsonObject {
            put("preferred_username", "thandi")
            put("exp", System.currentTimeMillis() / 1000 + 300)
        })
        val events = upload(token)
        // Two events arrive in the order they were tracked: the session start first, then the pay
        // submission.
        assertEquals(2, events.size)
        assertTrue(events[0], "\"action\":\"SESSION_START\"" in events[0])
        // The phone number in the target "send 76123456" comes out replaced as
        // "send_REDACTED_NUMBER". The escaped quotes show that the event name and status travel as
        // a JSON string inside the uploaded event.
        for (part in listOf(
            "\"action\":\"UI_CLICK\"", "\"page\":\"/mobile/pay\"", "\"element\":\"send_REDACTED_NUMBER\"",
            "\\\"event_name\\\":\\\"ux.pay.submit\\\"", "\\\"status\\\":\\\"ok\\\"",
        )) assertTrue(part, part in events[1])
    }
}

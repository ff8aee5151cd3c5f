package com.garleza.superapp.analytics

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job: UI events reach the audit endpoint through the uploader the app builds. */
@RunWith(RobolectricTestRunner::class)
class NativeAuditUploadTest {
    @Test
    fun trackedEventsAreUploadedOnLogoutFlush() {
        val requests = CopyOnWriteArrayList<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val h = ex.requestHeaders
            val body = ex.requestBody.let { if (h.getFirst("Content-Encoding") == "gzip") GZIPInputStream(it) else it }
            requests += "${ex.requestURI.path} ${h.getFirst("Authorization")} ${h.getFirst("User-Agent")} ${body.readBytes().decodeToString()}"
            ex.sendResponseHeaders(202, -1)
            ex.close()
        }
        server.start()
        val tracker = DefaultAnalyticsTracker.createNativeAuditUploader(
            RuntimeEnvironment.getApplication(),
            "http://127.0.0.1:${server.address.port}/api/v1",
            { "tok" },
            "customer-mobile-android",
            { mapOf("User-Agent" to "ua-test") },
        )
        try {
            tracker.trackSessionStart()
            tracker.track(TelemetrySurface.PAY, TelemetryAction.SUBMIT, target = "send 76123456", status = "ok")
            tracker.flushBlocking(trigger = "logout", budgetMs = 5_000)
        } finally {
            tracker.dispose()
            server.stop(0)
        }
        val request = requests.single()
        assertTrue(request, request.startsWith("/api/v1/audit/ui/batch Bearer tok ua-test [{"))
        for (part in listOf(
            "\"action\":\"SESSION_START\"", "\"action\":\"UI_CLICK\"", "\"page\":\"/mobile/pay\"",
            "\"element\":\"send_REDACTED_NUMBER\"", "\\\"event_name\\\":\\\"ux.pay.submit\\\"", "\\\"status\\\":\\\"ok\\\"",
        )) assertTrue(part, part in request)
    }
}

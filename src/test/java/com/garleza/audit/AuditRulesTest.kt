package com.garleza.audit

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.GZIPInputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AuditRulesTest {
    private fun event(action: String, id: String = "id") =
        AuditEvent(clientEventId = id, action = action, portal = "p", channel = "c", page = "/", appVersion = "1", timezone = "UTC", timestamp = 0)

    @Test
    fun samplingIsDeterministicAndKeepsSessionEvents() {
        val rates = AuditSampler.SamplingRates(beacon = 0.1, default = 0.0)
        val beacons = (1..2_000).map { event("BEACON", "beacon-$it") }
        val kept = beacons.filter { AuditSampler.shouldEnqueue(it, rates) }
        assertTrue("kept ${kept.size}", kept.size in 120..280)
        assertEquals(kept, beacons.filter { AuditSampler.shouldEnqueue(it, rates) })
        assertFalse(AuditSampler.shouldEnqueue(event("UI_CLICK"), rates))
        assertTrue(AuditSampler.shouldEnqueue(event("SESSION_END"), rates))
    }

    @Test
    fun redactionHidesSecretsAndKeepsPlainValues() {
        assertEquals("ok", AuditPiiRedactor.sanitizeValue("status", "ok"))
        assertEquals(AuditPiiRedactor.REDACTED, AuditPiiRedactor.sanitizeValue("transaction_pin", "1234"))
        assertEquals(
            "to [REDACTED_EMAIL] from [REDACTED_NUMBER], Bearer [REDACTED]",
            AuditPiiRedactor.redactText("to a.b@mail.example from 76123456, Bearer abc.def"),
        )
        assertEquals("flow_id", AuditPiiRedactor.sanitizeKey("__Flow Id!"))
        assertEquals("pay_REDACTED_NUMBER", AuditPiiRedactor.sanitizeIdentifier("pay 76123456"))
    }

    @Test
    fun transportGzipsFromOneKibAndReadsRetryAfter() {
        val seen = CopyOnWriteArrayList<List<String?>>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            val encoding = ex.requestHeaders.getFirst("Content-Encoding")
            val body = ex.requestBody.let { if (encoding == "gzip") GZIPInputStream(it) else it }.readBytes()
            seen += listOf(ex.requestHeaders.getFirst("Authorization"), encoding, body.decodeToString())
            ex.responseHeaders.add("Retry-After", "7")
            ex.sendResponseHeaders(429, -1)
            ex.close()
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/api/v1/audit/ui/batch"
            val bodies = listOf(1_023, 1_024).map { "[\"" + "x".repeat(it - 4) + "\"]" }
            for (body in bodies) {
                val result = runBlocking { OkHttpAuditTransport().post(url, "tok", emptyMap(), body) }
                assertEquals(429 to 7L, result.statusCode to result.retryAfterSeconds)
            }
            assertEquals(listOf(listOf("Bearer tok", null, bodies[0]), listOf("Bearer tok", "gzip", bodies[1])), seen)
        } finally {
            server.stop(0)
        }
    }
}

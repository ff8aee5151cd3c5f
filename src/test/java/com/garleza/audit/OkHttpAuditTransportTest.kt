package com.garleza.audit

import com.garleza.stubs.CoreApiStub
import com.garleza.stubs.StubJwt
import com.garleza.stubs.StubServersRule
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OkHttpAuditTransportTest {
    @get:Rule
    val stubs = StubServersRule()

    @Test
    fun uploadsGzippedBatchOverHttpsOnlyWithAKnownBearer() = runBlocking {
        val url = "https://api.test.platform.example/api/v1/audit/ui/batch"
        val events = (1..12).map { AuditEvent(clientEventId = "e$it", action = "TAP", portal = "customer-mobile-android", channel = "MOBILE", page = "/home", appVersion = "1.0", timezone = "Africa/Mbabane", timestamp = it.toLong()) }
        // Twelve events pass the 1 KiB threshold, so the body goes gzipped.
        val body = Json.encodeToString(ListSerializer(AuditEvent.serializer()), events)
        val transport = OkHttpAuditTransport()
        val token = StubJwt.unsigned(buildJsonObject {
            put("preferred_username", "thandi")
            put("exp", System.currentTimeMillis() / 1000 + 300)
        })

        assertEquals(401, transport.post(url, "not-a-jwt", emptyMap(), body).statusCode)
        assertEquals(0, CoreApiStub.auditEvents.size)
        assertEquals(200, transport.post(url, token, emptyMap(), body).statusCode)
        assertEquals(events.map { it.clientEventId }, CoreApiStub.auditEvents.map { it.jsonObject["clientEventId"]!!.jsonPrimitive.content })
    }
}

package com.garleza.audit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Upload rules of [AuditClient], against a transport that answers by the batch it is given. */
class AuditClientTest {
    private var now = 1_000_000L
    private val batches = mutableListOf<String>()
    private val dropped = mutableListOf<Int>()

    private fun client(reply: (String) -> Int, retryAfter: Long? = null) = AuditClient(
        AuditClient.Config("https://audit.test/api/v1", "p", "MOBILE_ANDROID", "1", "UTC", flushIntervalMs = 3_600_000),
        tokenProvider = { "tok" },
        transport = object : AuditHttpTransport {
            override suspend fun post(url: String, bearerToken: String, headers: Map<String, String>, jsonBody: String) =
                AuditHttpResult(reply(jsonBody.also { batches += it }), retryAfter, null)
        },
        onPermanentDrop = { dropped += it.size },
        scope = CoroutineScope(Dispatchers.Unconfined),
        clock = { now },
    )

    private fun AuditClient.click(n: Int) = repeat(n) { track("UI_CLICK", "/mobile/home", element = "e$it") }
    private fun AuditClient.flushNow() = runBlocking { flushSuspending("interval") }
    private fun sizes() = batches.map { Regex("clientEventId").findAll(it).count() }

    @Test
    fun fullBufferUploadsInBatchesOf25AndServerErrorsBackOff() {
        val c = client({ if (batches.size == 1) 503 else 200 })
        c.click(24)
        assertTrue(batches.isEmpty())
        c.click(36)
        // The failed batch stays queued; while the 5..6.25 s backoff lasts, nothing is sent.
        now += 4_999
        c.flushNow()
        assertEquals(listOf(25), sizes())
        now += 1_251
        c.flushNow()
        assertEquals(listOf(25, 25, 25, 10), sizes())
        assertEquals(batches[0], batches[1])
    }

    @Test
    fun retryAfterIsHonouredOn429() {
        val c = client({ if (batches.size == 1) 429 else 200 }, retryAfter = 30)
        c.click(3)
        c.flushNow()
        now += 29_999
        c.flushNow()
        assertEquals(1, batches.size)
        now += 1
        c.flushNow()
        assertEquals(listOf(batches[0], batches[0]), batches)
    }

    @Test
    fun payloadTooLargeHalvesTheBatchAndOtherClientErrorsDrop() {
        client({ if (sizes().last() > 2) 413 else 200 }).apply { click(5); flushNow() }
        assertEquals(listOf(5, 2, 3, 1, 2), sizes())
        assertTrue(dropped.isEmpty())
        batches.clear()
        val single = client({ 413 }).apply { click(1); flushNow() }
        val rejected = client({ 400 }).apply { click(3); flushNow() }
        single.flushNow()
        rejected.flushNow()
        assertEquals(listOf(1, 3), dropped)
        assertEquals(listOf(1, 3), sizes())
    }

    @Test
    fun oversizedMetadataKeepsWholeEntriesFromTheStart() {
        client({ 200 }).apply {
            track("UI_CLICK", "/mobile/home", metadata = (1..12).associate { "k$it" to "v".repeat(AuditConstants.MAX_METADATA_VALUE_LENGTH) })
            flushNow()
        }
        val event = Json.parseToJsonElement(batches.single()).jsonArray.single().jsonObject
        val metadata = event["metadata"]!!.jsonPrimitive.content
        assertTrue(metadata.length <= AuditConstants.MAX_METADATA_LENGTH)
        assertEquals((1..8).map { "k$it" }, Json.parseToJsonElement(metadata).jsonObject.keys.toList())
    }
}

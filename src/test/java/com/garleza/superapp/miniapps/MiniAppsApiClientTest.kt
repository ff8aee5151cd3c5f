/*
 * Runs MiniAppsApiClient against an in-process JDK HttpServer on a free loopback port. The handler
 * records each request's method, URI, Authorization header and body in requests. It answers 401
 * unless the bearer token is "t-1", serves a catalogue and a created payment intent on their
 * paths, and gives 404 elsewhere. Tests check both the parsed results and the recorded lines, and
 * @After stops the server.
 */
package com.garleza.superapp.miniapps

import com.garleza.shared.miniapps.MiniAppCapability
import com.garleza.shared.miniapps.PaymentIntentRequest
import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

/** The catalogue and payment-intent calls against a local server that records what it gets. */
class MiniAppsApiClientTest {
    private val requests = mutableListOf<String>()
    /**
     * Port 0 lets the system pick a free port, which baseUrl reads back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            requests += "${exchange.requestMethod} ${exchange.requestURI} ${exchange.requestHeaders.getFirst("Authorization")} $body"
            // The token is checked first, so a wrong token gets 401 on every path.
            val (status, reply) = when {
                exchange.requestHeaders.getFirst("Authorization") != "Bearer t-1" -> 401 to "{}"
                // The entry carries the unknown key "extra", which the client has to tolerate, and
                // lists capabilities by their wire names.
                exchange.requestURI.path == "/v1/miniapps" -> 200 to """[{"miniAppId":"demo-pay","displayName":"Demo Pay",
                    "version":"1.0.0","entryUrl":"https://miniapps.host.example/demo-pay/index.html",
                    "capabilities":["payments.initiate","qr.scan"],"extra":true}]"""
                exchange.requestURI.path == "/v1/miniapps/demo-pay/payment-intents" -> 201 to """{"intentId":"pi-1",
                    "miniAppId":"demo-pay","amount":25,"currency":"SZL","payeeLabel":"Shop","partnerReference":"O-1","status":"CREATED"}"""
                else -> 404 to "{}"
            }
            val bytes = reply.toByteArray()
            // The exact byte length is sent ahead of the body.
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            // Closing the body stream completes the exchange.
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }
    private val baseUrl = "http://127.0.0.1:${server.address.port}"

    @After
    fun stop() = server.stop(0)

    @Test
    fun catalogueAndPaymentIntentTravelWithTheBearerToken() = runBlocking {
        // The supplier returns the bare token, and the recorded header shows the client adding
        // "Bearer ".
        val client = MiniAppsApiClient(baseUrl) { "t-1" }
        val manifests = client.fetchManifests()
        assertEquals(listOf("demo-pay"), manifests.map { it.miniAppId })
        assertEquals(listOf(MiniAppCapability.PAYMENTS_INITIATE, MiniAppCapability.QR_SCAN), manifests.single().capabilities)

        val intent = client.createPaymentIntent(
            PaymentIntentRequest("demo-pay", 25, "SZL", "Shop", "O-1", mapOf("recipient" to "76000000")),
        )
        assertEquals("pi-1", intent.intentId)
        // A GET has an empty body, hence the trailing space.
        assertEquals("GET /v1/miniapps Bearer t-1 ", requests[0])
        assertTrue(requests[1], requests[1].startsWith("POST /v1/miniapps/demo-pay/payment-intents Bearer t-1 {"))
        // The metadata map travels as a JSON field of the POST body.
        assertTrue(requests[1], "\"recipient\":\"76000000\"" in requests[1])
    }

    @Test
    fun refusedRequestThrows() = runBlocking {
        try {
            // The "expired" token makes the server answer 401.
            MiniAppsApiClient(baseUrl) { "expired" }.fetchManifests()
            fail("a 401 must not read as a catalogue")
        } catch (expected: IOException) {
            // The failure surfaces as an IOException whose message carries the status.
            assertTrue(expected.message!!.contains("401"))
        }
    }
}

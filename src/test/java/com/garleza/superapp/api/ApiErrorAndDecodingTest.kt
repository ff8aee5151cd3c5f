/*
 * Exercises how CoreApiClient turns error responses into exceptions and user-facing messages, and
 * how its Json decodes loosely typed payloads. Payloads may come bare or inside a success/data
 * envelope, with numbers, strings and flags in mixed forms. It also covers the free functions that
 * decode NPS participant lists and normalize Eswatini phone numbers. The client is built with a
 * fixed token supplier and never sends a request here: every case feeds a status and body
 * directly.
 */
package com.garleza.superapp.api

import com.garleza.superapp.auth.SessionExpiredException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ApiErrorAndDecodingTest {
    private val client = CoreApiClient("https://api.test.platform.example/api/v1", { "token" })
    private val json = client.json

    // Session expiry is thrown while the failure is built; the rest are returned for the caller to throw.
    private fun failure(path: String, status: Int, body: String): Throwable =
        runCatching { throw client.apiFailure(path, status, body) }.exceptionOrNull()!!

    @Test
    fun errorBodiesMapToSessionExpiryConsentOrApiException() {
        // A 401 ends the session even with an empty body. A 403 does so only because its body
        // names invalid_token.
        assertTrue(failure("/wallets/me", 401, "") is SessionExpiredException)
        assertTrue(failure("/x", 403, """{"error":"invalid_token","detail":"JWT expired at 10:00"}""") is SessionExpiredException)
        val consent = failure(
            "/payments/biller", 409,
            """{"error":"overdraft_consent_required","detail":"Accept the overdraft","shortfallAmount":12.5}""",
        ) as OverdraftConsentRequiredException
        // The numeric shortfall 12.5 comes back as the string "12.5", and the exception message is
        // the body's detail.
        assertEquals("12.5", consent.consent.shortfallAmount)
        assertEquals("Accept the overdraft", consent.message)

        // Any other error falls back to an ApiException with the HTTP status and the body's code
        // and message.
        val conflict = failure("/transfers", 409, """{"code":"duplicate","message":"Already sent"}""") as ApiException
        assertEquals(409, conflict.statusCode)
        assertEquals("duplicate", conflict.code)
        assertEquals("Already sent", conflict.message)
    }

    @Test
    fun errorMessagesPreferAppWordingThenDisplayableServerTextThenStatus() {
        // A known server detail is replaced by the app's own wording, and a bare error code such
        // as "dependency_insufficient_balance" is mapped the same way.
        assertEquals(CUSTOMER_AGENT_UNAVAILABLE_MESSAGE, client.responseErrorMessage(400, """{"detail":"Agent is not active"}"""))
        assertTrue(client.responseErrorMessage(422, "dependency_insufficient_balance").startsWith("The selected wallet does not have enough"))
        assertEquals("Amount too small", client.responseErrorMessage(400, """{"error":"bad_request","message":"Amount too small"}"""))
        // Detail text that looks like a Java exception is not shown; the generic bad-request
        // message is used instead.
        assertEquals("Check the details and try again.", client.responseErrorMessage(400, """{"detail":"java.lang.IllegalStateException: boom"}"""))
        // When the body gives nothing displayable, the message follows the status: 404 reads as a
        // missing record and 502 as the service being unavailable.
        assertEquals("We could not find the requested record.", client.responseErrorMessage(404, "<html>Not Found</html>"))
        assertEquals("Service is temporarily unavailable. Please try again shortly.", client.responseErrorMessage(502, ""))
        assertEquals("bad_request", parseApiErrorCode("""{"error":"bad_request"}"""))
        assertNull(parseApiErrorCode("plain text"))
    }

    @Test
    fun responsesDecodeRawOrEnveloped() {
        // A body with no envelope counts as success and becomes the data itself. The numbers 7 and
        // 10.5 are read into string fields.
        val raw = json.decodeFromString(ApiResponse.serializer(WalletView.serializer()), """{"id":7,"balance":10.5}""")
        assertTrue(raw.success)
        assertEquals("7", raw.data?.id)
        assertEquals("10.5", raw.data?.balance)
        val failed = json.decodeFromString(ApiResponse.serializer(WalletView.serializer()), """{"success":false,"message":"No wallet"}""")
        assertFalse(failed.success)
        assertEquals("No wallet", failed.message)
        val wrapped = json.decodeFromString(ApiResponse.serializer(WalletView.serializer()), """{"success":true,"data":{"id":"w1"}}""")
        assertEquals("w1", wrapped.data?.id)
        // Loose flags decode too: "yes" reads as true and 0 as false, and the string "12" reads as
        // the number 12.
        val device = json.decodeFromString(ApprovalDeviceView.serializer(), """{"primaryDevice":"yes","id":null}""")
        assertEquals(true, device.primaryDevice)
        assertNull(device.id)
        val org = json.decodeFromString(OrganizationSummaryView.serializer(), """{"id":"12","active":0}""")
        assertEquals(12, org.id)
        assertEquals(false, org.active)
    }

    @Test
    fun npsParticipantsAreDecodedFromAnyWrapperAndFiltered() {
        val payload = Json.parseToJsonElement(
            """{"content":[
              {"participantId":1,"participantCode":"FNB","name":"First Bank","destinationType":"bank"},
              {"participantId":"2","participantCode":"MTN","name":"MoMo","destinationType":"MOBILE","transferAvailable":"false"},
              {"participantId":"3","participantCode":"","name":"Nameless code","destinationType":"BANK"},
              {"participantId":"4","participantCode":"X","name":"Unknown","destinationType":"CARD"}]}"""
        )
        // Of four entries only the first two are kept. An empty participant code or an unknown
        // destination type such as CARD drops the entry. "bank" matches case-insensitively,
        // "MOBILE" maps to MOBILE_MONEY, the string "false" reads as false, and a missing
        // transferAvailable reads as true.
        val participants = decodeNpsParticipants(payload, json)
        assertEquals(listOf("1", "2"), participants.map { it.participantId })
        assertEquals(listOf(NpsDestinationType.BANK, NpsDestinationType.MOBILE_MONEY), participants.map { it.destinationType })
        assertEquals(listOf(true, false), participants.map { it.transferAvailable })
        // A bare array without the content wrapper decodes the same way.
        val bare = Json.parseToJsonElement("""[{"participantId":"9","participantCode":"SB","name":"Std","destinationType":"BANK"}]""")
        assertEquals(listOf("SB"), decodeNpsParticipants(bare, json).map { it.participantCode })
    }

    @Test
    fun eswatiniMobileNumbersNormalizeToE164() {
        assertEquals("+26876123456", normalizeEswatiniMobileNumber("76123456"))
        assertEquals("+26876123456", normalizeEswatiniMobileNumber("26876123456"))
        assertEquals("+26876123456", normalizeEswatiniMobileNumber("+26876123456"))
        // "24041234" is not accepted as a mobile number but is accepted by the general phone
        // normalizer below. Input with a leading space is refused rather than trimmed.
        assertNull(normalizeEswatiniMobileNumber("24041234"))
        assertNull(normalizeEswatiniMobileNumber("0761234567"))
        assertNull(normalizeEswatiniMobileNumber(" 76123456"))
        assertEquals("+26824041234", normalizeEswatiniPhoneNumber("24041234"))
        val error = runCatching { requireEswatiniMobileNumber("123", "Recipient") }.exceptionOrNull()
        // The exception message starts with the label that was passed in, here "Recipient".
        assertTrue(error is IllegalArgumentException && error.message!!.startsWith("Recipient must be"))
    }
}

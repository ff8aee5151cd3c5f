/*
 * Tests profile helper classes and functions directly, outside any screen. It covers PIN input
 * filters, the transaction PIN reset click with its local checks, mapping web sign-in errors to
 * messages, extracting request ids, opening a web sign-in request, and newest-first comparators.
 * State lives in plain `mutableStateOf` holders, and work is launched on an unconfined scope, so
 * results can be asserted right after each call.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.mutableStateOf
import com.garleza.superapp.api.ApiException
import com.garleza.superapp.api.KycDocumentView
import com.garleza.superapp.api.MobileWebLoginRequestView
import com.garleza.superapp.api.ProfileSecurityStatusView
import com.garleza.superapp.api.RecordAccessRequestView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProfileRulesTest {
    /**
     * An unconfined dispatcher runs launched coroutines on the calling thread until they first
     * suspend, so the asserts that follow see their effects.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined)

    @Test
    fun pinFiltersKeepFourDigitsAndTheChangeIsCheckedBeforeAnyCall() {
        val old = mutableStateOf("")
        // "12a345" becomes "1234": non-digits are dropped and the result is cut to four digits.
        OldTransactionPinFilter(old)("12a345")
        var servicePin = ""
        // Dashes and spaces are removed from "1-2 3", giving "123".
        SecurityEditorServicePinFilter { servicePin = it }("1-2 3")
        val identity = mutableStateOf("")
        // Forty nines are cut to 32 characters.
        ResetPinIdentityConfirmationInput(identity)("9".repeat(40))
        assertEquals(listOf("1234", "123", 32), listOf(old.value, servicePin, identity.value.length))

        var calls = 0
        val error = mutableStateOf<String?>(null)
        // All three PIN fields start at the same four digits.
        val pins = List(3) { mutableStateOf("1357") }
        val submit = SubmitTransactionPinResetClick(
            "short", "mismatch", scope, pins[0], pins[1], pins[2], error, mutableStateOf(false),
            { _, _, _ -> calls++; ProfileSecurityStatusView() }, "saved", mutableStateOf(null), mutableStateOf(null), "again",
        )
        // A three-digit third PIN fails the length check first.
        pins[2].value = "135"
        submit()
        assertEquals("short", error.value)
        // Four digits that differ from the others give the mismatch message.
        pins[2].value = "1358"
        submit()
        assertEquals("mismatch", error.value)
        // Neither failed check reached the reset call.
        assertEquals(0, calls)
        pins[2].value = "1357"
        submit()
        // A valid submit makes exactly one call, clears the error and empties the first PIN field.
        assertEquals(listOf(1, null, ""), listOf(calls, error.value, pins[0].value))
    }

    @Test
    fun webLoginErrorsMapToWhatTheUserCanDo() {
        // The four strings are the messages for retry, invalid code, a formatted status and not
        // eligible.
        fun map(error: Throwable) = error.resolveMobileWebLoginError("again", "invalid", "code is %1\$s", "not eligible")
        // 404 maps to invalid, 410 to expired and 409 to already used, the last two through the
        // format string. 403 maps to not eligible, a 500 passes its server message through, and a
        // non-API exception falls back to the retry text.
        assertEquals(
            listOf("invalid", "code is expired", "code is already used", "not eligible", "Server down", "again"),
            listOf(
                map(ApiException(404, "x")), map(ApiException(410, "x")), map(ApiException(409, "x")),
                map(ApiException(403, "x")), map(ApiException(500, "Server down")), map(IllegalStateException()),
            ),
        )
        // The id is read from the `requestId` query parameter of a link.
        assertEquals("wl-1", mobileWebLoginRequestId("https://portal.example/login?requestId=wl-1"))
        // Input that is not a link is taken as the id itself.
        assertEquals("wl-2", mobileWebLoginRequestId("wl-2"))

        // A request that is no longer pending is stale: no dialog opens.
        val error = mutableStateOf<String?>(null)
        val dialogOpen = mutableStateOf(false)
        // The loader reports the request as already approved.
        openMobileWebLoginRequest(
            RuntimeEnvironment.getApplication(), scope, error, mutableStateOf(false), { MobileWebLoginRequestView(id = it, status = "APPROVED") },
            "code is %1\$s", mutableStateOf(null), dialogOpen, "again", "wl-3",
        )
        // The status is lower-cased into the format string, giving "code is approved".
        assertEquals("code is approved", error.value)
        assertFalse(dialogOpen.value)
    }

    @Test
    fun documentsAndConsentRequestsSortNewestFirstWithUndatedLast() {
        val documents = listOf(KycDocumentView(id = "a", createdAt = "2026-01-01"), KycDocumentView(id = "b"), KycDocumentView(id = "c", createdAt = "2026-03-01"))
        // Newest first: "c", then "a", with undated "b" last.
        assertEquals(listOf("c", "a", "b"), documents.sortedWith(CreatedAtDescendingComparator()).map { it.id })
        val requests = listOf(RecordAccessRequestView(id = "x"), RecordAccessRequestView(id = "y", requestedAt = "2026-12-17T06:30:00Z"))
        // The request with a timestamp leads; the undated one follows.
        assertEquals(listOf("y", "x"), requests.sortedWith(RefreshRecordAccessRequestsComparator()).map { it.id })
    }
}

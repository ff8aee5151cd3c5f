/*
 * Drives the profile tab inside the full `AppShell`, signed in through the repository from
 * `customerRepository("thandi")`. Step-up approval runs at once, and analytics are dropped. A fake
 * activity result registry returns whatever file `picked` holds to any picker launch. Theme and
 * service PIN callbacks are recorded in lists. Each test opens the tab, changes settings through
 * the UI, and then checks the repository or local stores to confirm the change reached the server
 * or the device.
 */
package com.garleza.superapp.ui.screens

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.LocalActivityResultRegistryOwner
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.ActivityResultRegistryOwner
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.core.app.ActivityOptionsCompat
import androidx.test.core.app.ApplicationProvider
import com.garleza.stubs.ShadowGmsBarcodeScanning
import com.garleza.superapp.CORE_API
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.composeRules
import com.garleza.superapp.customerRepository
import com.garleza.superapp.i18n.AppLocaleStore
import com.garleza.superapp.model.WorkspaceRole
import com.garleza.superapp.preferences.AppThemeMode
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.security.AppSecuritySettings
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The profile tab as the shell shows it, signed in as thandi against the core API stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProfileTabTest {
    private val compose = createComposeRule()
    /**
     * Used to open the local locale and UI preference stores.
     */
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @get:Rule
    val rules: RuleChain = composeRules(compose)

    private val repository = customerRepository("thandi")
    /**
     * Records each theme the shell asks for.
     */
    private val themes = mutableListOf<AppThemeMode>()
    /**
     * Records each service PIN passed to its update callback; the lambda returns null.
     */
    private val servicePins = mutableListOf<String>()

    /** The file the next document or image picker returns. */
    private var picked: File? = null
    /**
     * Every launch through this registry is answered at once with `RESULT_OK` and the uri of
     * `picked`. `picked` must be set before the upload or photo button is clicked.
     */
    private val picker = object : ActivityResultRegistryOwner {
        override val activityResultRegistry = object : ActivityResultRegistry() {
            override fun <I, O> onLaunch(code: Int, contract: ActivityResultContract<I, O>, input: I, options: ActivityOptionsCompat?) {
                dispatchResult(code, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
            }
        }
    }

    private fun openProfileTab() {
        // Step-up approval calls `onApproved` straight away, so no prompt appears.
        val approve: (String, () -> Unit) -> Unit = { _, onApproved -> onApproved() }
        val tracker = object : AnalyticsTracker { override fun track(event: com.garleza.superapp.analytics.TelemetryEvent) = Unit }
        compose.setContent {
            // Providing the registry here routes the tab's result launchers to `picker` instead of
            // a real activity.
            CompositionLocalProvider(LocalActivityResultRegistryOwner provides picker) {
                MaterialTheme {
                    AppShell(
                        repository, false, {}, false, {}, null, {}, null, {}, {}, emptyList(), {}, {}, null,
                        approve, approve, "Thandi", "thandi", "TD", null, CORE_API,
                        { null }, true, true, listOf(WorkspaceRole.CUSTOMER), WorkspaceRole.CUSTOMER, false, {},
                        tracker, AppSecuritySettings(true, false), {}, { servicePins += it; null }, {}, { null },
                        AppThemeMode.SYSTEM, { themes += it }, approve, {}, {}, emptySet(),
                    )
                }
            }
        }
        // Requiring a selectable node picks the navigation item rather than any other "Profile"
        // text.
        compose.onNode(hasText("Profile") and isSelectable()).performClick()
        // The profile is loaded once the full name appears.
        await("Thandi Dlamini")
    }

    /**
     * Waits up to 60 seconds for any node containing `text`.
     */
    private fun await(text: String) = compose.waitUntil(60_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    private fun click(text: String, index: Int = 0) = compose.onAllNodesWithText(text)[index].performScrollTo().performClick()
    /**
     * The field is cleared and then found again by label before typing, so old content never mixes
     * with the new text.
     */
    private fun type(label: String, text: String) = compose.onNodeWithText(label).performScrollTo().performTextClearance().also {
        compose.onNodeWithText(label).performTextInput(text)
    }

    @Test
    fun profileDetailsKycDocumentAndImage() = runBlocking<Unit> {
        openProfileTab()
        type("Email", "thandi.d@mail.example")
        click("Save details")
        await("Profile updated.")
        // The new email is read back from the server, not just from the screen.
        assertEquals("thandi.d@mail.example", repository.getMyProfile().email)

        // The upload's file has to be staged before the click, because the registry answers
        // immediately.
        picked = File.createTempFile("passport", ".pdf").apply { writeText("scan") }
        type("Document type", "PASSPORT")
        click("Upload document")
        await("KYC document uploaded.")
        // Newest first: the upload heads the list, on screen and on the server.
        assertEquals("PASSPORT", repository.getMyKycDocuments().sortedWith(CreatedAtDescendingComparator()).first().documentType)
        // The list row starts with the document type followed by a bullet.
        assertTrue(compose.onAllNodesWithText("PASSPORT •", substring = true).fetchSemanticsNodes().isNotEmpty())

        picked = File.createTempFile("photo", ".jpg").apply { writeText("jpeg") }
        click("Change photo")
        await("Profile image updated.")
        // The stored image path sits under the profile-images prefix for customer 1001.
        assertTrue(repository.getMyProfile().profileImageUrl!!.startsWith("profile-images/1001/"))
    }

    @Test
    fun preferencesAreSavedAndAppearanceFollows() = runBlocking<Unit> {
        // The app's language chosen before a restart; the server's preferred locale is still English.
        AppLocaleStore(app).writeLanguageTag("ss")
        openProfileTab()
        // The selected option follows the stored language tag.
        compose.onNode(hasText("siSwati") and isSelected()).assertExists()
        // The second toggle, turned off here.
        compose.onAllNodes(isToggleable())[1].performScrollTo().performClick() // SMS
        click("Save preferences")
        await("Preferences saved.")
        // The server now holds SMS notifications as off.
        assertFalse(repository.getMyPreferences().smsNotificationsEnabled!!)

        // Balance visibility is written to the local store straight away, without a save.
        compose.onAllNodes(isToggleable())[4].performScrollTo().performClick() // show balances
        assertFalse(AppUiPreferencesStore(app).readBalanceVisibility())
        click("Dark")
        // One click yields exactly one theme callback, with DARK.
        assertEquals(listOf(AppThemeMode.DARK), themes)
        click("English")
        // Choosing English writes the "en" tag to the local store.
        assertEquals("en", AppLocaleStore(app).readLanguageTag())
    }

    @Test
    fun securityPinTotpPasskeyDevicesWebLoginAndServicePin() = runBlocking<Unit> {
        openProfileTab()
        // The tab shows that a PIN exists before the change form is used.
        await("Transaction PIN is set")
        type("Current or temporary PIN", "2580")
        type("New PIN", "1357")
        type("Confirm new PIN", "1357")
        click("Change transaction PIN")
        await("Transaction PIN saved.")
        repository.completeTransactionPinReset("1357", "2468", "2468") // the new PIN is the current one now

        // The reset request runs against the PIN set just above through the repository.
        type("Reason", "Forgot it")
        click("Request PIN reset")
        await("Transaction PIN reset requested.")
        click("Require authenticator code at next sign-in")
        await("You will set up an authenticator code")
        click("Delete")
        await("No passkey registered")
        val status = repository.getProfileSecurityStatus()
        // Three server effects are checked together: a PIN reset is pending, an authenticator
        // setup is required, and no passkeys are left.
        assertEquals(listOf(true, listOf("CONFIGURE_TOTP"), 0), listOf(status.transactionPinResetRequired, status.requiredActions, status.passkeyCredentialCount))
        click("Turn off the authenticator app")
        await("Authenticator app turned off.")
        assertEquals(false, repository.getProfileSecurityStatus().totpConfigured)

        // The second Remove button; the device list afterwards must hold only the phone's session.
        click("Remove", 1)
        await("Device removed.")
        assertEquals(listOf("sess-phone"), repository.api.getConnectedDevices().map { it.id })

        // The scanner shadow hands this link to the next scan, and its `requestId` is used below.
        ShadowGmsBarcodeScanning.nextScan = "https://portal.example/mobile-login?requestId=wl-2b7c"
        click("Scan web sign-in QR")
        await("Approve web sign-in?")
        // The dialog's Approve is chosen, not the one in the consent list.
        compose.onNode(hasText("Approve") and hasAnyAncestor(isDialog())).performClick()
        await("Web portal sign-in approved.")
        assertEquals("APPROVED", repository.getMobileWebLoginRequest("wl-2b7c").status)

        // "12a34" is filtered to "1234", which matches the confirmation.
        type("Service PIN", "12a34")
        type("Confirm service PIN", "1234")
        click("Update service PIN")
        // The callback ran once, with the filtered PIN.
        assertEquals(listOf("1234"), servicePins)
    }

    @Test
    fun consentRequestsAndTransactionAuthorizationsAreDecided() = runBlocking<Unit> {
        openProfileTab()
        // Both the consent request and the transaction authorization lists must have loaded before
        // buttons are indexed.
        await("auditor.nkosi")
        await("WALLET_TRANSFER")
        click("Approve") // newest consent request first: rar-2
        await("APPROVED")
        click("Reject", 1) // rar-1
        // Polls the server until no consent request is pending, since the screen updates after the
        // call returns.
        compose.waitUntil(60_000) { runBlocking { repository.listMyRecordAccessRequests() }.none { it.status == "PENDING" } }
        assertEquals(mapOf("rar-1" to "REJECTED", "rar-2" to "APPROVED"), repository.listMyRecordAccessRequests().associate { it.id to it.status })

        click("Approve", 2) // auth-7f1
        // The wallet transfer authorization leaving the list means its decision was applied.
        compose.waitUntil(60_000) { compose.onAllNodesWithText("WALLET_TRANSFER").fetchSemanticsNodes().isEmpty() }
        click("Deny", 0) // auth-7f2, the only pending one left
        compose.waitUntil(60_000) { compose.onAllNodesWithText("BILL_PAYMENT").fetchSemanticsNodes().isEmpty() }
        // Both decisions are read back from the server.
        val decided = repository.listTransactionAuthorizations().associate { it.id to it.status }
        assertEquals(mapOf("auth-7f1" to "APPROVED", "auth-7f2" to "DENIED"), decided)
    }
}

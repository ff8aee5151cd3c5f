/*
 * Runs the app from sign-in to check that the device's push token reaches the core API stub, and
 * that a later token change updates the device's token rather than adding a second device.
 * StubServersRule is the outer rule in the chain, so the stub servers are running before
 * MainActivity launches and keep running until it is torn down. The shadow's token is set before
 * sign-in so that the first registration sees it.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import com.garleza.stubs.CoreApiStub
import com.garleza.stubs.ShadowFirebaseMessaging
import com.garleza.stubs.StubServersRule
import com.garleza.superapp.MainActivity
import com.garleza.superapp.signInToShell
import com.garleza.superapp.notifications.EmaliFirebaseMessagingService
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** From the start: device registration after sign-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DeviceRegistrationJobTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StubServersRule()).around(compose)

    /**
     * Matches the text and selectability together, so only the tab item is clicked and not any
     * other node showing the same label.
     */
    private fun openTab(label: String) = compose.onNode(hasText(label) and isSelectable()).performClick()

    @Test
    fun signInRegistersThePushTokenAndEnrollsTheApprovalDeviceWhoseTokenRotates() {
        ShadowFirebaseMessaging.token = "fcm-1"
        compose.signInToShell()
        // Waits up to 60 s for both parts of the stub's record for this user to hold exactly
        // "fcm-1", a single token after one sign-in.
        compose.waitUntil(60_000) { CoreApiStub.pushTokens("thandi") == setOf("fcm-1") to listOf("fcm-1") }

        // Firebase hands the service a new token; the approvals' next load rotates the device's
        // token instead of enrolling a second device.
        Robolectric.buildService(EmaliFirebaseMessagingService::class.java).create().apply { get().onNewToken("fcm-2") }.destroy()
        openTab("Profile")
        // Only the second part is checked now, and it must equal exactly ["fcm-2"]: one entry, so
        // the old token was replaced and not kept beside the new one.
        compose.waitUntil(60_000) { CoreApiStub.pushTokens("thandi").second == listOf("fcm-2") }
    }
}

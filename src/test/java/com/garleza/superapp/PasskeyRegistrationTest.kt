package com.garleza.superapp

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performSemanticsAction
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A passkey registered from the profile on the sign-in service's page, then deleted. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PasskeyRegistrationTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = composeRules(compose, setUp = ::installBrowser)

    @Test
    fun aPasskeyRegisteredInTheBrowserIsListedAndDeleted() {
        compose.signIn("thandi", "Thandi#2024")
        compose.createPin("2580")
        compose.waitForText("SZL 4,044.50")
        compose.click("Profile")
        compose.click("Register a passkey")
        // The sign-in service's registration page, where the phone's passkey provider makes the credential.
        compose.signInInBrowser("thandi", "Thandi#2024", mapOf("publicKeyCredentialId" to "pk-phone", "authenticatorLabel" to "This phone"))
        compose.click("Home")
        compose.click("Profile")
        compose.waitForText("This phone")
        // The new passkey's, after the work laptop's.
        compose.onAllNodes(hasClickAction() and hasText("Delete"))[1].performSemanticsAction(SemanticsActions.OnClick)
        compose.waitOrShow("the passkey deleted") { !compose.shown("This phone") }
        assertTrue(compose.shown("Work laptop"))
    }
}

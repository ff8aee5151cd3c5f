package com.garleza.superapp

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performSemanticsAction
import com.garleza.stubs.BiometricStandIn
import com.garleza.stubs.KeyStoreStandIn
import com.garleza.superapp.security.AppSecurityStore
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Biometric unlock turned on and off in the profile's security section. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class BiometricUnlockToggleTest {
    /**
     * Not a rule by itself: it runs innermost in the chain below, so the set-up happens before the
     * activity starts.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    // Without the phone's key store the app keeps its security settings in memory only, so another
    // store (as after a restart) would read them off.
    @get:Rule
    val rules: RuleChain = composeRules(compose, setUp = KeyStoreStandIn::install)

    @Test
    fun biometricUnlockTurnedOnInTheProfileIsStoredAndOfferedAtTheNextUnlock() {
        // Set before sign-in so the app sees an enrolled biometric and asks the question that "Not
        // now" declines.
        BiometricStandIn.enrolled = true
        compose.signIn("thandi", "Thandi#2024")
        compose.createPin("2580")
        compose.waitForText("Unlock with biometrics?")
        compose.click("Not now")
        // The balance showing marks the home dashboard as reached.
        compose.waitForText("SZL 4,044.50")
        // One matcher for both switches: it finds the toggle by a sibling label that contains
        // either state, on or off.
        val toggle = isToggleable() and hasAnySibling(hasText("Biometric unlock is", substring = true))
        compose.click("Profile")
        compose.onNode(toggle).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForText("Biometric unlock is on")
        // A new store object reads the saved value, so this checks persistence and not only the
        // label.
        assertTrue(AppSecurityStore(compose.activity).readSettings().biometricUnlockEnabled)

        // The next start's lock screen offers biometrics.
        compose.activityRule.scenario.recreate()
        compose.waitForText("Use biometrics")
        compose.click("Use biometrics")
        // The lock prompt disappearing is the sign that the biometric unlock was accepted.
        compose.waitOrShow("unlocked app") { !compose.shown("Enter your PIN to unlock") }
        compose.click("Profile")
        compose.onNode(toggle).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForText("Biometric unlock is off")
        assertFalse(AppSecurityStore(compose.activity).readSettings().biometricUnlockEnabled)
    }
}

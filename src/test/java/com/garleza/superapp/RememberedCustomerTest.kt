package com.garleza.superapp

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.garleza.stubs.KeyStoreStandIn
import com.garleza.superapp.auth.RememberedCustomerStore
import com.garleza.superapp.security.AppSecurityStore
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A customer who signed in before comes back: PIN or biometric unlock, password re-auth, another account. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class RememberedCustomerTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    // The phone's key store keeps the session and the PIN across the restart.
    @get:Rule
    val rules: RuleChain = composeRules(compose, setUp = KeyStoreStandIn::install)

    /**
     * Each caller resumes on the lock screen, since this waits for its prompt after recreating.
     */
    private fun restart() {
        compose.activityRule.scenario.recreate()
        compose.waitForText("Enter your PIN to unlock")
    }

    /** Signed in once with the password and a service PIN; then the app starts again. */
    private fun signedInBeforeThenRestarted(biometrics: Boolean = false) {
        compose.signInToShell(biometrics)
        restart()
        // The remembered display name on the lock screen shows the customer was kept.
        compose.waitForText("Thandi Dlamini")
    }

    @Test
    fun unlockWithTheServicePinThenWithBiometrics() {
        signedInBeforeThenRestarted(biometrics = true)
        // A wrong PIN shows an error and leaves the screen locked and ready for another entry.
        compose.enterPin("1111")
        compose.waitForText("Incorrect PIN. Try again.")
        compose.enterPin("2580")
        compose.waitForText("SZL 4,044.50")
        // The balance shown and the prompt gone together mean the PIN unlocked the app.
        assertFalse(compose.shown("Enter your PIN to unlock"))

        restart()
        compose.click("Use biometrics")
        compose.waitForText("SZL 4,044.50")
        assertFalse(compose.shown("Enter your PIN to unlock"))
    }

    @Test
    fun forgotPinAsksForThePasswordAndAnotherAccountForgetsTheCustomer() {
        signedInBeforeThenRestarted()
        compose.click("Forgot PIN?")
        compose.waitForText("Your service PIN was reset.")
        // The identifier is left empty and the button reads Continue: only the password is asked,
        // for the remembered customer.
        compose.signIn("", "Thandi#2024", submit = "Continue")
        compose.createPin("3690")
        compose.waitForText("SZL 4,044.50")

        restart()
        compose.click("Use another account")
        compose.waitForText("Welcome to eMali")
        // Both stores are read from the same backing, so these prove the choice was persisted.
        assertNull(RememberedCustomerStore(compose.activity).read())
        assertFalse(AppSecurityStore(compose.activity).readSettings().hasServicePin)
    }
}

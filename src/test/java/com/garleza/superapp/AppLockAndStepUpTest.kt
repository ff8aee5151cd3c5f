package com.garleza.superapp

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.filterToOne
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import com.garleza.stubs.StubServersRule
import com.garleza.superapp.preferences.AppThemeMode
import com.garleza.superapp.preferences.AppUiPreferencesStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Signed in: the app lock, step-up before a sensitive action, and the theme mode. Each job is a
 * class of its own, so each signs in in a JVM of its own: a further sign-in in one JVM has, now
 * and then, never gone idle.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
abstract class AppLockAndStepUpTest {
    protected val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(StubServersRule()).around(compose)

    protected val locked get() = compose.shown("Enter your PIN to unlock")

    protected fun unlock() {
        compose.enterPin("2580")
        compose.waitOrShow("unlocked app") { !locked }
    }
}

class AppLockTest : AppLockAndStepUpTest() {
    @Test
    fun theAppLocksInTheBackgroundAndWhenIdleAndThePinUnlocksIt() {
        compose.signInToShell()
        assertFalse(locked)
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        compose.waitForText("Enter your PIN to unlock")
        compose.enterPin("9999")
        compose.waitForText("Incorrect PIN. Try again.")
        unlock()

        // Four idle minutes leave it open; the fifth locks it.
        compose.mainClock.advanceTimeBy(4 * 60_000L)
        compose.waitForIdle()
        assertFalse(locked)
        compose.mainClock.advanceTimeBy(60_000L)
        compose.waitForText("Enter your PIN to unlock")
        unlock()
    }
}

class StepUpTest : AppLockAndStepUpTest() {
    @Test
    fun aSensitiveActionRunsOnlyAfterThePinOrBiometrics() {
        compose.signInToShell(biometrics = true)
        compose.click("Wallets")
        fun createWallet(name: String) {
            compose.click("New wallet")
            compose.onNode(hasSetTextAction() and hasText("Wallet name")).performTextInput(name)
            compose.click("Create")
            compose.waitForText("Confirm Create wallet")
        }
        createWallet("Holiday")
        // The step-up's cancel link, not the sheet's Cancel button.
        compose.onAllNodes(hasClickAction() and hasText("Cancel"))
            .filterToOne(SemanticsMatcher.keyNotDefined(SemanticsProperties.Role)).performSemanticsAction(SemanticsActions.OnClick)
        compose.waitForIdle()
        assertFalse(compose.shown("Wallet Holiday created"))

        compose.click("Create")
        compose.waitForText("Confirm Create wallet")
        compose.enterPin("1111")
        compose.waitForText("Incorrect PIN. Try again.")
        compose.enterPin("2580")
        compose.waitForText("Wallet Holiday created")

        createWallet("Travel")
        compose.click("Use biometrics")
        compose.waitForText("Wallet Travel created")
    }
}

class ThemeModeTest : AppLockAndStepUpTest() {
    /** The mean brightness of the activity's window, 0 (black) to 1 (white). */
    private fun brightness(): Float {
        compose.waitForIdle()
        val root = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        return pixels.map { (Color.red(it) + Color.green(it) + Color.blue(it)) / 765f }.average().toFloat()
    }

    @Test
    fun darkThemeIsAppliedAndKeptForTheNextStart() {
        compose.signInToShell()
        val light = brightness()
        compose.click("Profile")
        compose.click("Dark")
        assertTrue(brightness() < light - 0.3f)
        assertEquals(AppThemeMode.DARK, AppUiPreferencesStore(compose.activity).readThemeMode())

        compose.activityRule.scenario.recreate()
        compose.waitForText("Sign in again")
        assertTrue(brightness() < light - 0.3f)
    }
}

class AppLockBypassTest : AppLockAndStepUpTest() {
    @Test
    fun theMiniAppBridgesScanBypassSkipsOnlyTheNextBackgroundLock() {
        compose.signInToShell()
        // What the bridge does before it opens the camera for a QR scan.
        AppLockBypass.suppressNextBackgroundLock()
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        compose.waitForIdle()
        assertFalse(locked)
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        compose.waitForText("Enter your PIN to unlock")
    }
}

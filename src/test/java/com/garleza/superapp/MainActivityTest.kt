/*
 * Runs the app's first screens and its password sign-in from MainActivity, with the server stubs
 * as the outer rule so they are running before the activity starts. One test checks the welcome
 * screen, and another takes a wrong password and a mismatched PIN confirmation on the way to the
 * shell. That test then checks that notifications and location are asked in separate requests. A
 * third checks that a language choice is both applied and stored. showScreen prints every text it
 * finds and saves a PNG, drawn with Robolectric's native graphics.
 */
package com.garleza.superapp

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.isRoot
import com.garleza.stubs.StubServersRule
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The start and the sign-in jobs, run from MainActivity against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    /**
     * Order 0 makes this the outer rule: it starts before the compose rule and ends after it.
     */
    @get:Rule(order = 0)
    val stubs = StubServersRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /** The start command's part: the texts on the screen printed, and a PNG of it under target/. */
    private fun showScreen(name: String) {
        // Lets recomposition settle so the texts and the drawing show the same screen.
        compose.waitForIdle()
        // The unmerged tree lists texts inside merged nodes one by one; the root is left out, and
        // nodes without text add nothing through orEmpty.
        val texts = compose.onAllNodes(isRoot().not(), useUnmergedTree = true).fetchSemanticsNodes()
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
        println("Screen '$name':\n  " + texts.joinToString("\n  "))
        val root = compose.activity.window.decorView
        // Sized from the decor view, so the image matches the configured screen at the device
        // density.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Creates target/screenshots under the working directory if missing; a screen name used
        // twice overwrites the earlier PNG.
        File("target/screenshots/$name.png").apply { parentFile!!.mkdirs() }
            .outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun newCustomerStartsOnTheWelcomeScreen() {
        compose.onNodeWithText("Welcome to eMali").assertExists()
        compose.onNodeWithText("Register").assertExists()
        showScreen("start")
    }

    @Test
    fun passwordSignInThenServicePinReachesTheShell() {
        // A wrong password leaves the form in place with the error, so the next signIn can reuse
        // it.
        compose.signIn("thandi", "wrong")
        compose.waitForText("Invalid account credentials. Check your identifier and password.")
        compose.signIn("thandi", "Thandi#2024")
        compose.waitForText("Create your service PIN")
        compose.enterPin("2580")
        compose.waitForText("Confirm your service PIN")
        // A deliberate mismatch: the confirmation differs from the PIN just created.
        compose.enterPin("2581")
        compose.waitForText("The PINs did not match. Try again.")
        // After the mismatch the PIN is created and confirmed again before the shell opens.
        compose.enterPin("2580")
        compose.enterPin("2580")
        compose.waitForText("Home")
        showScreen("shell")
        // One permission request at a time: location is asked once notifications are answered.
        val asked = shadowOf(compose.activity).lastRequestedPermission
        // The first request holds notifications alone.
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        // Denial still answers the request, and that answer is what triggers the location request.
        compose.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        compose.waitForIdle()
        // Fine and coarse location come together in one request.
        assertEquals(
            listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            shadowOf(compose.activity).lastRequestedPermission.requestedPermissions.toList(),
        )
    }

    @Test
    fun languageChoiceIsStoredAndApplied() {
        // Tapping the current language opens the list of choices.
        compose.onNodeWithText("English").performClick()
        compose.onNodeWithText("SiSwati").performClick()
        compose.waitForIdle()
        // Both must hold: the locale applied through AppCompatDelegate and the tag saved by the
        // app's own store.
        assertEquals("ss", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        assertEquals("ss", com.garleza.superapp.i18n.AppLocaleStore(compose.activity).readLanguageTag())
    }
}

/*
 * Drives the registration screens from a logged-out MainActivity against the stub servers,
 * covering the chooser, the personal form and the organization wizard. Fields and buttons are
 * found by visible text and scrolled into view before use. pickFile fakes the system document
 * picker by answering the activity's pending result with a temp file. Phone fields show the
 * normalised E.164 number, and later lookups rely on that text. The failed-upload test returns to
 * the documents step and submits again.
 */
package com.garleza.superapp.ui.screens

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.garleza.stubs.StubServersRule
import com.garleza.superapp.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The registration jobs from the start (logged out), against the core API stand-in. */
@RunWith(RobolectricTestRunner::class)
class RegistrationFlowTest {
    @get:Rule val stubs = StubServersRule()
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    private fun field(label: String, text: String) = compose.onNodeWithText(label).performScrollTo().performTextInput(text)
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    private fun await(text: String) = compose.waitUntil(60_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Goes through the activity's back dispatcher on its thread, the way the system back key
     * would.
     */
    private fun pressBack() = compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    /** Picks [name] in the document picker the form opened, as the system picker would hand it back. */
    private fun pickFile(name: String, content: String = "scan of $name") {
        // createTempFile uses name as the suffix, so the file keeps its .pdf ending; content ""
        // gives an empty file.
        val file = File.createTempFile("doc", name).apply { writeText(content) }
        click("Choose file")
        compose.activityRule.scenario.onActivity { activity ->
            val started = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        // Lets the delivered result recompose before the next lookup.
        compose.waitForIdle()
    }

    @Test
    fun registerOpensTheChooserAndBackReturns() {
        click("Register")
        compose.onNodeWithText("Personal account").assertExists()
        pressBack()
        compose.onNodeWithText("Personal account").assertDoesNotExist()
        compose.onNodeWithText("Register").assertExists()
    }

    @Test
    fun customerRegistrationRefusesEmptyAndTakenThenShowsTheReference() {
        click("Register")
        click("Personal account")
        click("Submit registration")
        // Pressing submit on the empty form is refused locally with this message.
        compose.onNodeWithText("Enter your full name, phone number and email.").assertExists()

        field("First name", "Lindiwe")
        field("Last name", "Dube")
        field("Email", "lindiwe@example.org")
        field("Mobile number", "76123456")
        // thandi's number: the stand-in refuses it and the form shows why.
        compose.onNodeWithText("+26876123456").assertExists()
        click("Submit registration")
        await("This phone number is already registered.")

        compose.onNodeWithText("+26876123456").performScrollTo().performTextClearance()
        // A number typed with the 268 prefix also gets a leading "+".
        field("Mobile number", "26876555123")
        compose.onNodeWithText("+26876555123").assertExists()
        pickFile("id.pdf")
        click("Submit registration")
        await("Reference: REG-1001")
        click("Back to sign in")
        compose.onNodeWithText("Register").assertExists()
    }

    @Test
    fun organizationWizardStepsBackAndForthAndSubmits() {
        click("Register")
        click("Organization")
        click("Continue")
        compose.onNodeWithText("Enter the organization name.").assertExists()
        field("Organization name", "Lubombo Traders")
        field("Contact phone", "25051234")
        click("Continue")
        // Step 0 is left and the documents step takes a file; the two presses after it reach the
        // admin step and are refused there while the admin fields are empty.
        pickFile("registration.pdf")
        click("Continue")
        click("Continue")
        compose.onNodeWithText("Enter the admin's full name, email and phone number.").assertExists()
        field("Administrator full name", "Sibusiso Nkosi")
        field("Administrator email", "sibusiso@lubombo.example")
        field("Administrator phone", "76999888")
        click("Continue")
        // The review step counts the one picked document.
        compose.onNodeWithText("1 document").assertExists()
        compose.onNodeWithContentDescription("Back").performClick()
        // Back from review lands on the admin step with the phone still normalised.
        compose.onNodeWithText("+26876999888").assertExists()
        click("Continue")
        click("Submit registration")
        await("Reference: REG-1001")
    }

    @Test
    fun organizationSubmitAgainAfterAFailedUploadKeepsOneRegistration() {
        click("Register")
        click("Organization")
        // Contact phone is left empty, and step 0 still moves on.
        field("Organization name", "Lubombo Traders")
        click("Continue")
        // The empty file passes the wizard and is refused only when the server takes the upload.
        pickFile("registration.pdf", content = "")
        click("Continue")
        field("Administrator full name", "Sibusiso Nkosi")
        field("Administrator email", "sibusiso@lubombo.example")
        field("Administrator phone", "76999888")
        click("Continue")
        click("Submit registration")
        await("A document type and a non-empty file are required.")
        // Back to the documents step for a file that isn't empty, then the same press again.
        compose.onNodeWithContentDescription("Back").performClick()
        // Two backs go from review through the admin step to the documents step.
        compose.onNodeWithContentDescription("Back").performClick()
        pickFile("registration.pdf")
        click("Continue")
        click("Continue")
        click("Submit registration")
        // The retry still gets REG-1001, the reference the other tests get on their first submit.
        await("Reference: REG-1001")
    }
}

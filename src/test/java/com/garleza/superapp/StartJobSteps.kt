package com.garleza.superapp

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.garleza.stubs.BiometricStandIn
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.robolectric.Shadows.shadowOf

/** The steps a person takes from the start, shared by the start's job tests. */
internal typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

internal fun AppRule.shown(text: String) = onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

internal fun AppRule.waitForText(text: String) = waitOrShow("'$text'") { shown(text) }

/**
 * Waits up to 20 s of real time (network calls take it; the test clock runs faster) for
 * [condition]; on a timeout the failure lists the texts on the screen.
 */
internal fun AppRule.waitOrShow(what: String, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (true) {
        waitForIdle()
        if (condition()) return
        if (System.currentTimeMillis() > deadline) {
            val texts = onAllNodes(isRoot().not(), useUnmergedTree = true).fetchSemanticsNodes()
                .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
            throw AssertionError("No $what on the screen: $texts")
        }
        Thread.sleep(20)
    }
}

internal fun AppRule.click(text: String) = onNode(hasClickAction() and hasText(text)).performSemanticsAction(SemanticsActions.OnClick)

internal fun AppRule.enterPin(pin: String) = pin.forEach { click(it.toString()) }

internal fun AppRule.signIn(identifier: String, password: String, submit: String = "Sign in") {
    if (identifier.isNotEmpty()) onNode(hasSetTextAction() and hasText("Phone number or email")).performTextReplacement(identifier)
    onNode(hasSetTextAction() and hasText("Password")).performTextReplacement(password)
    click(submit)
}

/** The mandatory service PIN after a sign-in: chosen, then confirmed. */
internal fun AppRule.createPin(pin: String) {
    waitForText("Create your service PIN")
    enterPin(pin)
    waitForText("Confirm your service PIN")
    enterPin(pin)
    waitOrShow("closed PIN setup") { !shown("Confirm your service PIN") }
}

/** Thandi signed in with the password and a service PIN (biometric unlock enabled when [biometrics]), on the home. */
internal fun AppRule.signInToShell(biometrics: Boolean = false) {
    BiometricStandIn.enrolled = biometrics
    signIn("thandi", "Thandi#2024")
    createPin("2580")
    if (biometrics) {
        waitForText("Unlock with biometrics?")
        click("Enable")
    }
    waitForText("SZL 4,044.50")
}

/** The next activity the app starts that [match]es, skipping others (permission requests). */
internal fun AppRule.nextStarted(match: (Intent) -> Boolean): Intent {
    val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
    var found: Intent? = null
    waitOrShow("start of an activity") {
        while (found == null) {
            val next = app.nextStartedActivity ?: break
            if (match(next)) found = next
        }
        found != null
    }
    return found!!
}

internal fun AppRule.nextStarted(activity: Class<*>) = nextStarted { it.component?.className == activity.name }

/** One request to the sign-in stand-in, as another client would make it: the status and Location. */
internal fun oidcCall(path: String, form: Map<String, String>? = null): Pair<Int, String?> {
    val url = if (path.startsWith("https:")) path else "https://auth.example-app.example/realms/main/protocol/openid-connect/$path"
    val connection = URL(url).openConnection() as HttpURLConnection
    connection.instanceFollowRedirects = false
    if (form != null) {
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { out ->
            out.write(form.entries.joinToString("&") { (k, v) -> "$k=" + URLEncoder.encode(v, "UTF-8") }.toByteArray())
        }
    }
    return try {
        connection.responseCode to connection.getHeaderField("Location")
    } finally {
        connection.disconnect()
    }
}

/** Whether the stand-in still takes [refreshToken], i.e. its single sign-on session is alive. */
internal fun refreshAccepted(refreshToken: String) = oidcCall(
    "token",
    mapOf("grant_type" to "refresh_token", "client_id" to "YOUR_OIDC_CLIENT_ID", "refresh_token" to refreshToken),
).first == 200

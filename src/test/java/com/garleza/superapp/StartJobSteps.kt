package com.garleza.superapp

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import androidx.test.platform.app.InstrumentationRegistry
import com.garleza.stubs.BiometricStandIn
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.test.StandardTestDispatcher
import net.openid.appauth.AuthorizationManagementActivity
import net.openid.appauth.RedirectUriReceiverActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/** The steps a person takes from the start, shared by the start's job tests. */
internal typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** The rules whose effects wait on a standard test dispatcher: only the test clock's frames run them. */
private val standardRules = mutableSetOf<AppRule>()

/**
 * MainActivity under the compose rule with its effects on a standard test dispatcher, so that they
 * resume on the main thread as in the app: an unconfined one resumes them on the thread of the call
 * they awaited, and a session ended there (token refresh, keepalive) is then signed out off it.
 */
@OptIn(ExperimentalTestApi::class)
internal fun appRule(): AppRule = createAndroidComposeRule<MainActivity>(StandardTestDispatcher()).also { standardRules += it }

internal fun AppRule.shown(text: String) = onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

internal fun AppRule.waitForText(text: String) = waitOrShow("'$text'") { shown(text) }

/**
 * Waits up to 60 s of real time (network calls take it; the test clock runs faster) for
 * [condition], on an [appRule] a frame of the test clock at a time; on a timeout the failure lists
 * the texts on the screen.
 */
internal fun AppRule.waitOrShow(what: String, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 60_000
    while (true) {
        waitForIdle()
        if (condition()) return
        if (System.currentTimeMillis() > deadline) {
            val texts = onAllNodes(isRoot().not(), useUnmergedTree = true).fetchSemanticsNodes()
                .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty() }.map { it.text }
            throw AssertionError("No $what on the screen: $texts")
        }
        if (this in standardRules) mainClock.advanceTimeByFrame()
        Thread.sleep(20)
    }
}

/**
 * Taps the control labelled [text] once it is on the screen and enabled (lists and pages load after
 * a call; a PIN pad takes no digits while it is busy).
 */
internal fun AppRule.click(text: String) {
    waitOrShow("'$text' to tap") { onAllNodes(hasClickAction() and hasText(text) and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
    onNode(hasClickAction() and hasText(text) and isEnabled()).performSemanticsAction(SemanticsActions.OnClick)
}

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

/** The phone's browser, which AppAuth looks for before it opens the sign-in page. */
internal fun installBrowser() {
    val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    val packages = shadowOf(app.packageManager)
    val browser = ComponentName("com.android.chrome", "com.android.chrome.Main")
    packages.installPackage(PackageInfo().apply {
        packageName = browser.packageName
        versionName = "120.0"
        @Suppress("DEPRECATION")
        signatures = arrayOf(Signature("0badc0de"))
        applicationInfo = ApplicationInfo().apply { packageName = browser.packageName }
    })
    packages.addActivityIfNotPresent(browser)
    packages.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
        addCategory(Intent.CATEGORY_BROWSABLE)
        addCategory(Intent.CATEGORY_DEFAULT)
        addDataScheme("http")
        addDataScheme("https")
    })
}

/** AppAuth's activity, which the app starts, opens the browser at the stand-in's /auth page. */
internal fun AppRule.openBrowser(): Pair<ActivityController<AuthorizationManagementActivity>, String> {
    val start = nextStarted(AuthorizationManagementActivity::class.java)
    val management = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, start).setup()
    return management to nextStarted { it.`package` == "com.android.chrome" }.data!!.toString()
}

/** AppAuth's activity comes back, with the redirect or (browser closed) without, and answers the app. */
internal fun AppRule.backToApp(management: ActivityController<AuthorizationManagementActivity>, redirect: Intent?): Intent {
    management.pause().apply { redirect?.let(::newIntent) }.resume()
    return nextStarted(MainActivity::class.java).also { deliver(it) }
}

// MainActivity takes the result as its intent; ActivityScenario finds its activity by the launch
// intent, so that is put back for the scenario's lifecycle moves.
internal fun AppRule.deliver(result: Intent) = activityRule.scenario.onActivity {
    val launch = it.intent
    InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, result)
    it.intent = launch
}

/**
 * The browser's part: the person signs in on the stand-in's page, which redirects with a code;
 * the system hands the redirect to AppAuth's redirect activity.
 */
internal fun AppRule.signInInBrowser(username: String, password: String, passkey: Map<String, String> = emptyMap()): Intent {
    val (management, page) = openBrowser()
    val (status, location) = oidcCall(page, mapOf("username" to username, "password" to password) + passkey)
    assertEquals(302, status)
    Robolectric.buildActivity(RedirectUriReceiverActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(location))).create()
    return backToApp(management, nextStarted(AuthorizationManagementActivity::class.java))
}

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

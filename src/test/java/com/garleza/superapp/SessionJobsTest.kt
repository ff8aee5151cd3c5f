package com.garleza.superapp

import androidx.lifecycle.Lifecycle
import com.garleza.stubs.CoreApiStub
import com.garleza.stubs.OidcStub
import com.garleza.stubs.StubServers
import com.garleza.superapp.notifications.InAppNotification
import com.garleza.superapp.notifications.InAppNotificationsStore
import com.garleza.superapp.notifications.NotificationCategory
import java.io.File
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Browser sign-in, account switch, sign-out, session expiry and token refresh, from the start;
 * each a class of its own so that each signs in in a JVM of its own (see AppLockAndStepUpTest).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
abstract class SessionJobsTest {
    protected val compose = appRule()
    protected val oidc = OidcStub(File(StubServers.stubsDir, "data/oidc-users.json"))

    @get:Rule
    val rules: RuleChain = composeRules(compose) {
        StubServers.register("auth.example-app.example", oidc)
        installBrowser()
    }

    protected val repo get() = compose.activity.repo
}

class AccountSwitchJobTest : SessionJobsTest() {
    @Test
    fun businessLoginInTheBrowserThenSwitchAccountEndsTheFirstSession() {
        compose.click("Business account")
        compose.signInInBrowser("thandi", "Thandi#2024")
        compose.createPin("2580")
        compose.waitForText("Thandi")
        val thandiRefresh = repo.currentAuthState().refreshToken!!

        // Locked after a trip to the background, the customer picks another account.
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        compose.click("Use another account")
        compose.signInInBrowser("sipho", "Sipho#2024")
        compose.createPin("1470")
        compose.waitForText("Sipho")
        assertEquals("Sipho Nkambule", repo.currentUserSummary()!!.displayName)
        assertFalse(refreshAccepted(thandiRefresh))
    }
}

class BrowserSignInJobTest : SessionJobsTest() {
    @Test
    fun aClosedBrowserIsReportedAndARepeatedRedirectIsIgnored() {
        compose.click("Business account")
        compose.backToApp(compose.openBrowser().first, redirect = null)
        compose.waitForText("Sign-in was cancelled.")

        compose.click("Business account")
        val result = compose.signInInBrowser("thandi", "Thandi#2024")
        compose.createPin("2580")
        // The same redirect delivered again must not spend the used code and lose the session.
        compose.deliver(result)
        Thread.sleep(1_500)
        compose.waitForIdle()
        assertTrue(repo.isLoggedIn())

        // The profile's Switch to business account signs Thandi out and starts the browser sign-in
        // again: the home then holds the other account alone, with a service PIN of its own.
        compose.click("Profile")
        compose.click("Switch to business account")
        compose.signInInBrowser("sipho", "Sipho#2024")
        compose.createPin("1470")
        compose.waitForText("SZL 280.00")
        assertTrue(compose.shown("Sipho Nkambule"))
        assertFalse(compose.shown("Thandi"))
    }
}

class SignOutJobTest : SessionJobsTest() {
    @Test
    fun signOutClearsTheTokensAndEndsTheSingleSignOnSession() {
        compose.signIn("thandi", "Thandi#2024")
        compose.createPin("2580")
        compose.waitForText("Profile")
        val refresh = repo.currentAuthState().refreshToken!!
        assertTrue(refreshAccepted(refresh))

        val inbox = InAppNotificationsStore(compose.activity)
        inbox.add(InAppNotification.now("Money received", "SZL 100.00 from Sipho", NotificationCategory.TRANSACTION))

        compose.click("Profile")
        compose.click("Sign out")
        compose.waitForText("Sign in again")
        assertFalse(repo.canRestoreSession())
        assertTrue(inbox.load().isEmpty())
        compose.waitOrShow("end of the SSO session") { !refreshAccepted(refresh) }
    }
}

class TokenRefreshJobTest : SessionJobsTest() {
    @Test
    fun shortLivedTokensRefreshAndAnEndedSessionSendsBackToSignIn() {
        oidc.accessLifespan = 4
        compose.signIn("thandi", "Thandi#2024")
        val first = repo.currentAuthState().accessToken
        compose.createPin("2580")
        // The home dashboard needs a fresh token: the app refreshes it and the balance shows.
        compose.waitForText("SZL 4,044.50")
        assertNotEquals(first, repo.currentAuthState().accessToken)

        // The session ends at the sign-in service (signed out elsewhere); the access token runs out.
        assertEquals(200, oidcCall("logout?id_token_hint=" + repo.currentAuthState().idToken).first)
        Thread.sleep(4_000)
        // The next call to the core API finds the session gone; a background refresh may get there first.
        compose.waitOrShow("the shell or the sign-in screen") {
            compose.shown("Sign in again") || runCatching { compose.click("Wallets") }.isSuccess
        }
        compose.waitForText("Sign in again")

        // Signing in again goes straight back to the shell: the password is proof enough.
        oidc.accessLifespan = 300
        compose.signIn("", "Thandi#2024", submit = "Continue")
        compose.waitForText("SZL 4,044.50")
    }
}

class TokenKeepaliveJobTest : SessionJobsTest() {
    @Test
    fun theTokenIsKeptFreshAndAnEndedSessionSignsOutWithoutATap() {
        oidc.accessLifespan = 4
        compose.signInToShell()
        // No screen loads from here on; the test clock runs a second a check, so the keepalive's passes
        // (at least 30 s apart) come due.
        fun whileTheClockRuns(what: String, condition: () -> Boolean) =
            compose.waitOrShow(what) { compose.mainClock.advanceTimeBy(1_000); condition() }
        val shown = repo.currentAuthState().accessToken
        whileTheClockRuns("a refreshed token") { repo.currentAuthState().accessToken != shown }

        assertEquals(200, oidcCall("logout?id_token_hint=" + repo.currentAuthState().idToken).first)
        whileTheClockRuns("the remembered customer's sign-in") { compose.shown("Sign in again") }
    }
}

class AuditSessionJobTest : SessionJobsTest() {
    @Test
    fun sessionStartAndEndReachTheAuditUpload() {
        compose.signInToShell()
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        val actions = { CoreApiStub.auditEvents.map { it.jsonObject["action"]!!.jsonPrimitive.content } }
        compose.waitOrShow("session events uploaded") { actions().containsAll(listOf("SESSION_START", "SESSION_END")) }
        assertTrue(actions().indexOf("SESSION_START") < actions().indexOf("SESSION_END"))
    }
}

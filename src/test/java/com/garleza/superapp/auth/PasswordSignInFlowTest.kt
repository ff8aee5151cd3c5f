/*
 * Runs the full password sign-in, token refresh and sign-out cycle of KeycloakAuthRepository
 * against the OIDC server from StubServersRule. A wrong password must fail with a message. A
 * sign-in by phone number must store a remembered customer. A forced refresh must replace the
 * cached token, and sign-out must leave no session to restore.
 */
package com.garleza.superapp.auth

import android.os.Looper
import com.garleza.stubs.StubServersRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Sign in with password, refresh, sign out: the repository against the sign-in stand-in. */
@RunWith(RobolectricTestRunner::class)
class PasswordSignInFlowTest {
    @get:Rule val stubs = StubServersRule()

    /**
     * signInWithPassword reports through a callback on the main looper, so the loop idles the
     * looper every 10 ms until the outcome is set.
     */
    private fun KeycloakAuthRepository.signIn(identifier: String, password: String): Pair<Boolean, String?> {
        var outcome: Pair<Boolean, String?>? = null
        signInWithPassword(identifier, password) { ok, message -> outcome = ok to message }
        while (outcome == null) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return outcome!!
    }

    @Test
    fun signInRemembersTheCustomerRefreshesAndSignOutEndsTheSession() = runBlocking<Unit> {
        val context = RuntimeEnvironment.getApplication()
        val repo = KeycloakAuthRepository(context, AuthStateStore(context))

        val refused = repo.signIn("thandi", "wrong")
        assertEquals(false to "Invalid account credentials. Check your identifier and password.", refused)

        // Signing in by phone number reaches the same account as the username "thandi", and
        // success carries no message.
        assertEquals(true to null, repo.signIn("+26876123456", "Thandi#2024"))
        assertTrue(repo.isSessionCompatibleWithCurrentApp())
        val remembered = RememberedCustomerStore(context).read()!!
        assertEquals("Thandi Dlamini", remembered.displayLabel)
        assertEquals("thandi", remembered.authIdentifier)

        val first = repo.freshAccessToken()
        val refreshed = repo.forceRefreshAccessToken()
        // A forced refresh gets a new token, and later freshAccessToken calls return that one.
        assertNotEquals(first, refreshed)
        assertEquals(refreshed, repo.freshAccessToken())

        // Sign-out reports true here, and afterwards no token can be obtained or restored.
        assertTrue(repo.logoutAndAwaitSsoEnd())
        assertFalse(repo.canRestoreSession())
        assertThrows(SessionExpiredException::class.java) { runBlocking { repo.freshAccessToken() } }
    }
}

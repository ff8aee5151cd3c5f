/*
 * Checks KeycloakAuthRepository's rules for keeping or ending a stored session. Each case writes
 * an AppAuth state into an AuthStateStore and builds a new repository over it, as after a restart.
 * It covers which issuer, client and role are accepted, how near-expiry and expired tokens are
 * handled, and how refresh failures map to a SessionRecoveryState. It also covers how the user
 * summary and remembered account are derived from token claims. Refresh cases run through settled,
 * so AppAuth's main-looper callbacks can complete.
 */
package com.garleza.superapp.auth

import android.net.Uri
import android.os.Looper
import android.util.Base64
import com.garleza.stubs.OidcStub
import com.garleza.stubs.StubServers
import com.garleza.stubs.StubServersRule
import com.garleza.superapp.model.WorkspaceRole
import com.sun.net.httpserver.HttpHandler
import java.io.File
import java.util.concurrent.CompletableFuture
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KeycloakSessionRulesTest {
    @get:Rule val stubs = StubServersRule()

    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * An unsigned token: a base64url header, a base64url claims part and an empty signature part,
     * all without padding or line breaks.
     */
    private fun jwt(claims: String): String {
        val flags = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        return Base64.encodeToString("""{"alg":"none"}""".toByteArray(), flags) + "." +
            Base64.encodeToString(claims.toByteArray(), flags) + "."
    }

    private fun customerClaims(iss: String = ISSUER, azp: String = CLIENT, roles: String = "\"customer\"") =
        """{"iss":"$iss","azp":"$azp","sub":"u-1","preferred_username":"thandi","realm_access":{"roles":[$roles]}}"""

    /** A repository over a stored session, as a restart finds it. */
    private fun repoWithSession(
        accessClaims: String,
        expiresInSeconds: Long = 300,
        idClaims: String? = null,
        refreshToken: String? = null,
    ): KeycloakAuthRepository {
        // Only the authorization and token endpoints are configured, and refreshes go to the token
        // endpoint. The password grant on the request only lets the TokenResponse builder accept
        // the JSON.
        val config = AuthorizationServiceConfiguration(
            Uri.parse("$ISSUER/protocol/openid-connect/auth"),
            Uri.parse("$ISSUER/protocol/openid-connect/token"),
        )
        val json = JSONObject()
            .put("access_token", jwt(accessClaims))
            .put("token_type", "Bearer")
            .put("expires_in", expiresInSeconds)
        idClaims?.let { json.put("id_token", jwt(it)) }
        refreshToken?.let { json.put("refresh_token", it) }
        val request = TokenRequest.Builder(config, CLIENT).setGrantType("password").build()
        // update installs the response as the current tokens. A negative expires_in puts the
        // access token's expiry in the past.
        val state = AuthState(config).apply { update(TokenResponse.Builder(request).fromResponseJson(json).build(), null) }
        val store = AuthStateStore(context).apply { write(state) }
        return KeycloakAuthRepository(context, store)
    }

    @Test
    fun onlyTokensOfTheConfiguredIssuerClientAndCustomerRoleKeepTheSession() = runBlocking {
        // An issuer with a trailing slash still matches the configured one.
        val own = repoWithSession(customerClaims(iss = "$ISSUER/"))
        assertTrue(own.isSessionCompatibleWithCurrentApp())
        assertEquals(listOf(WorkspaceRole.CUSTOMER), own.currentWorkspaceRoles())
        assertEquals(SessionRecoveryState.ACTIVE, own.restoreAuthenticatedSession())
        assertEquals(own.currentAuthState().accessToken, own.freshAccessToken())

        // A different role, or a different realm in the issuer, makes the session incompatible.
        assertFalse(repoWithSession(customerClaims(roles = "\"ORG_ADMIN\"")).isSessionCompatibleWithCurrentApp())
        assertFalse(repoWithSession(customerClaims(iss = "https://auth.example-app.example/realms/other")).isSessionCompatibleWithCurrentApp())

        // A token from another client (azp "web-portal") is never used: no access token is handed
        // out, the session cannot be restored, and a restart asks for sign-in.
        val foreign = repoWithSession(customerClaims(azp = "web-portal"))
        assertFalse(foreign.isSessionCompatibleWithCurrentApp())
        assertThrows(SessionExpiredException::class.java) { runBlocking { foreign.freshAccessToken() } }
        assertFalse(foreign.canRestoreSession())
        assertEquals(SessionRecoveryState.SIGN_IN_REQUIRED, repoWithSession(customerClaims(azp = "web-portal")).restoreAuthenticatedSession())
    }

    @Test
    fun aTokenNearExpiryWithNoWayToRefreshIsUsedWhileValidThenEndsTheSession() = runBlocking {
        // 10 s left: inside the 15 s refresh window, but still good for the request in flight.
        val nearExpiry = repoWithSession(customerClaims(), expiresInSeconds = 10)
        assertEquals(nearExpiry.currentAuthState().accessToken, nearExpiry.freshAccessToken())

        // Expired with no refresh token, nothing can renew it, so a restart requires sign-in.
        val expired = repoWithSession(customerClaims(), expiresInSeconds = -60)
        assertThrows(SessionExpiredException::class.java) { runBlocking { expired.freshAccessToken() } }
        assertEquals(SessionRecoveryState.SIGN_IN_REQUIRED, expired.restoreAuthenticatedSession())
    }

    /** Runs [block] off the main thread while the main looper turns, as AppAuth's callbacks need. */
    private fun <T> settled(block: suspend () -> T): Result<T> {
        val outcome = CompletableFuture<Result<T>>()
        // runBlocking would deadlock on the main thread, because AppAuth answers there. The block
        // runs on its own thread while this loop idles the main looper every 5 ms until it
        // finishes. outcome.get() then returns at once.
        thread { outcome.complete(runCatching { runBlocking { block() } }) }
        while (!outcome.isDone) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return outcome.get()
    }

    @Test
    fun aRefusedRefreshNeedsASignInWhileServerTroubleKeepsTheSessionForLater() {
        // The server refuses a refresh token it never issued, so a restart needs sign-in.
        val refused = repoWithSession(customerClaims(), expiresInSeconds = -60, refreshToken = "never-issued")
        assertEquals(SessionRecoveryState.SIGN_IN_REQUIRED, settled { refused.restoreAuthenticatedSession() }.getOrThrow())

        // A 503 with no body for every request to the OIDC host. A server failure leaves the
        // session restorable for a later attempt, unlike a refusal.
        StubServers.register(OIDC_HOST, HttpHandler { it.sendResponseHeaders(503, -1) })
        try {
            val troubled = repoWithSession(customerClaims(), expiresInSeconds = -60, refreshToken = "r-1")
            assertEquals(SessionRecoveryState.RECOVERABLE_FAILURE, settled { troubled.restoreAuthenticatedSession() }.getOrThrow())
            assertTrue(troubled.canRestoreSession())
        } finally {
            // Puts the usual OIDC handler back with its user data, so later requests see normal
            // answers.
            StubServers.register(OIDC_HOST, OidcStub(File(StubServers.stubsDir, "data/oidc-users.json")))
        }
    }

    @Test
    fun userSummaryPrefersIdTokenClaimsAndTakesInitialsFromTheWords() {
        // The access token carries a different sub, the phone number and a scheme-less picture
        // URL. The id token carries the names.
        val repo = repoWithSession(
            accessClaims = """{"iss":"$ISSUER","azp":"$CLIENT","sub":"u-access","phone_number":"+26876123456","picture":"//cdn.example/p.png"}""",
            idClaims = """{"sub":"u-1","preferred_username":"thandi","given_name":"Thandi","family_name":"Dlamini","email":"t@example.com"}""",
        )
        val user = repo.currentUserSummary()!!
        // The id token's sub "u-1" wins over the access token's "u-access".
        assertEquals("u-1", user.keycloakUserId)
        assertEquals("Thandi Dlamini", user.displayName)
        // Initials take the first letter of each word of "Thandi Dlamini": "TD".
        assertEquals("TD", user.initials)
        // The phone number, not the username, becomes the identifier; the username becomes
        // authIdentifier.
        assertEquals("+26876123456", user.identifier)
        assertEquals("thandi", user.authIdentifier)
        // The scheme-less "//cdn.example/p.png" is given https.
        assertEquals("https://cdn.example/p.png", user.profileImageUrl)

        val account = RememberedCustomerStore.createAccount(user, profileImageUrl = null, profileImageDataUri = null)!!
        // The identifier is masked to eight bullets followed by its last four digits, 3456.
        assertEquals("••••••••3456", account.maskedIdentifier)
        // Without a user id no remembered account is created.
        assertNull(RememberedCustomerStore.createAccount(user.copy(keycloakUserId = null), null, null))
    }

    private companion object {
        const val ISSUER = "https://auth.example-app.example/realms/main"
        const val CLIENT = "YOUR_OIDC_CLIENT_ID"
        const val OIDC_HOST = "auth.example-app.example"
    }
}

/*
 * Checks the scheme rules for reaching the sign-in issuer. DevAwareConnectionBuilder opens only
 * https URLs, with redirects turned off, unless development http is allowed. SsoLogoutPolicy
 * derives the logout endpoint from the token endpoint under the same https rule.
 */
package com.garleza.superapp.auth

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IssuerSchemeRulesTest {
    @Test
    fun onlyHttpsReachesTheIssuerUnlessInsecureDevHttpIsAllowed() {
        val strict = DevAwareConnectionBuilder(allowHttpForDev = false)
        // The scheme check ignores case, so "HTTPS" passes. Connections never follow redirects.
        assertFalse(strict.openConnection(Uri.parse("HTTPS://auth.example-app.example/t")).instanceFollowRedirects)
        assertThrows(IllegalArgumentException::class.java) { strict.openConnection(Uri.parse("http://auth.example-app.example/t")) }
        // A URL with no scheme at all is rejected like http.
        assertThrows(IllegalArgumentException::class.java) { strict.openConnection(Uri.parse("auth.example-app.example/t")) }
        DevAwareConnectionBuilder(allowHttpForDev = true).openConnection(Uri.parse("http://10.0.2.2/t"))

        val token = "$ISSUER/protocol/openid-connect/token"
        // The logout endpoint is the token endpoint with its last path segment changed from token
        // to logout.
        assertEquals("$ISSUER/protocol/openid-connect/logout", SsoLogoutPolicy.endpointFromTokenEndpoint(token))
        assertNull(SsoLogoutPolicy.endpointFromTokenEndpoint(token.replace("https", "http")))
        assertEquals(
            "http://10.0.2.2/realms/main/protocol/openid-connect/logout",
            SsoLogoutPolicy.endpointFromTokenEndpoint("http://10.0.2.2/realms/main/protocol/openid-connect/token", allowInsecureHttp = true),
        )
        // A token endpoint with a query string yields no logout endpoint.
        assertNull(SsoLogoutPolicy.endpointFromTokenEndpoint("$token?x=1"))
    }

    private companion object {
        const val ISSUER = "https://auth.example-app.example/realms/main"
    }
}

/*
 * Holds the issuer, client id and redirect URI as plain strings, and turns the issuer and redirect
 * into Android Uri objects when asked. fromResources builds an instance, falling back to the
 * matching string resource for any literal that is blank.
 */
package com.garleza.superapp.auth

import android.content.Context
import android.net.Uri
import com.garleza.superapp.R

data class OidcConfig(
    val issuer: String,
    val clientId: String,
    val redirectUri: String,
) {
    /**
     * Uri.parse does not validate its input, so a malformed string gives back a Uri instead of
     * throwing.
     */
    fun issuerUri(): Uri = Uri.parse(issuer)

    fun redirectUriObj(): Uri = Uri.parse(redirectUri)

    companion object {
        // Built-in values win; string resources are the fallback when a value is blank.
        fun fromResources(context: Context): OidcConfig {
            val issuer = "https://auth.example-app.example/realms/main".ifBlank {
                context.getString(R.string.oidc_issuer)
            }
            val clientId = "YOUR_OIDC_CLIENT_ID".ifBlank {
                context.getString(R.string.oidc_client_id)
            }
            val redirectUri = "com.garleza.superapp://oauth2redirect".ifBlank {
                context.getString(R.string.oidc_redirect_uri)
            }

            return OidcConfig(
                issuer = issuer,
                clientId = clientId,
                redirectUri = redirectUri,
            )
        }
    }
}

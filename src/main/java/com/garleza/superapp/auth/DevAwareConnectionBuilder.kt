/*
 * Supplies AppAuth with HttpURLConnections limited to https, or plain http only when
 * allowHttpForDev is set. Each connection gets fixed timeouts and has redirects disabled.
 */
package com.garleza.superapp.auth

import android.net.Uri
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import net.openid.appauth.connectivity.ConnectionBuilder

class DevAwareConnectionBuilder(
    private val allowHttpForDev: Boolean
) : ConnectionBuilder {
    override fun openConnection(uri: Uri): HttpURLConnection {
        // Lowercased so that HTTPS matches. A URI without a scheme becomes null and is rejected.
        val scheme = uri.scheme?.lowercase()
        val isHttps = scheme == HTTPS_SCHEME
        val isDevHttp = allowHttpForDev && scheme == HTTP_SCHEME
        if (!isHttps && !isDevHttp) {
            throw IllegalArgumentException("only https connections are permitted")
        }
        val connection = URL(uri.toString()).openConnection() as HttpURLConnection
        connection.connectTimeout = CONNECTION_TIMEOUT_MS
        connection.readTimeout = READ_TIMEOUT_MS
        // A 3xx response comes back to AppAuth as is, instead of being followed to a location that
        // never passed the scheme check.
        connection.instanceFollowRedirects = false
        return connection
    }

    companion object {
        private const val HTTPS_SCHEME = "https"
        private const val HTTP_SCHEME = "http"
        /**
         * 15000 ms to connect and 10000 ms per read. toInt is needed because the connection
         * setters take Int.
         */
        private val CONNECTION_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(15L).toInt()
        private val READ_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(10L).toInt()
    }
}

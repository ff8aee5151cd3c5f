/*
 * Sends a JSON body by POST with a bearer token and headers, and returns an AuditHttpResult.
 */
package com.garleza.audit

interface AuditHttpTransport {
    @Suppress("LongParameterList")
    suspend fun post(
        url: String,
        bearerToken: String,
        headers: Map<String, String>,
        jsonBody: String,
    ): AuditHttpResult
}

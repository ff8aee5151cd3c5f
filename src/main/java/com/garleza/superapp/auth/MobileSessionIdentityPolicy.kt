/*
 * Holds stateless checks that compare claims from a decoded token against the configured issuer
 * and client, and merges realm roles with that client's resource roles into one upper-cased set.
 */
package com.garleza.superapp.auth

/**
 * Verifies that an already-authenticated token is bound to the expected Keycloak
 * issuer and mobile client.
 */
object MobileSessionIdentityPolicy {
    /**
     * Whitespace and trailing slashes are ignored, so "issuer/" matches "issuer". A blank expected
     * issuer always gives false.
     */
    fun isExpectedIssuer(expectedIssuer: String, tokenIssuer: String?): Boolean {
        val expected = normalizeIssuer(expectedIssuer) ?: return false
        return normalizeIssuer(tokenIssuer) == expected
    }

    fun isExpectedAuthorizedParty(
        expectedClientId: String,
        authorizedParty: String?,
        clientIdClaim: String?,
    ): Boolean {
        val expected = expectedClientId.trim().takeIf { it.isNotEmpty() } ?: return false
        val azp = authorizedParty.normalize()
        val clientId = clientIdClaim.normalize()
        // If both claims are present they must agree. Otherwise whichever one is present must
        // equal the expected client. If both are absent the result is false.
        if (azp != null && clientId != null && azp != clientId) return false
        return (azp ?: clientId) == expected
    }

    fun effectiveRoles(
        realmRoles: Set<String>,
        resourceRolesByClient: Map<String, Set<String>>,
        expectedClientId: String,
    ): Set<String> {
        // Roles belonging to other clients are ignored. Upper-casing merges variants such as
        // "admin" and "Admin" into "ADMIN". A blank client id gives an empty set, even when realm
        // roles exist.
        val client = expectedClientId.trim().takeIf { it.isNotEmpty() } ?: return emptySet()
        return buildSet {
            realmRoles.forEach { add(it.uppercase()) }
            resourceRolesByClient[client].orEmpty().forEach { add(it.uppercase()) }
        }.filterNot { it.isBlank() }.toSet()
    }

    private fun String?.normalize(): String? = this?.trim()?.takeIf { it.isNotEmpty() }

    private fun normalizeIssuer(value: String?): String? =
        value?.trim()?.trimEnd('/')?.takeIf { it.isNotEmpty() }
}

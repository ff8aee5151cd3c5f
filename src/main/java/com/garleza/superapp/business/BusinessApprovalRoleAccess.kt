package com.garleza.superapp.business

internal object BusinessApprovalRoleAccess {
    /** Role names allowed to open the inbox, without the ROLE_ prefix. */
    private val controllerRoles: Set<String> =
        setOf(
            "ORG_USER",
            "ORG_ADMIN",
            "ORG_MANAGER",
            "UNIT_ADMIN",
        )

    /**
     * Secure approval inbox: requires the Business app and an allowed Keycloak role.
     */
    fun canOpenSecureInboxForApp(
        businessApp: Boolean,
        keycloakRoles: Set<String>,
    ): Boolean = businessApp && canOpenSecureInbox(keycloakRoles)

    /** Roles are compared case-insensitively, with an optional ROLE_ prefix ignored. */
    fun canOpenSecureInbox(keycloakRoles: Set<String>): Boolean =
        keycloakRoles.any { rawRole ->
            val normalized = rawRole.trim().uppercase()
            // Only one leading ROLE_ is stripped, after trimming, so "ROLE_ROLE_ORG_USER" does not
            // match.
            val roleName = normalized.removePrefix("ROLE_")
            // Any one matching role grants access; an empty set gives false.
            roleName in controllerRoles
        }
}

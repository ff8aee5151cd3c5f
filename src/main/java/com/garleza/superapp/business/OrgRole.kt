package com.garleza.superapp.business

/**
 * Higher level means more access; resolveHighest and OrgPermission compare these numbers.
 */
enum class OrgRole(val level: Int) {
    ORG_ADMIN(100),
    UNIT_ADMIN(80),
    UNIT_OPERATOR(60),
    VIEWER(20),
    UNKNOWN(0);

    companion object {
        fun from(value: String?): OrgRole {
            // Null gives UNKNOWN; " unit_admin " becomes UNIT_ADMIN; unmatched names also give
            // UNKNOWN.
            val normalized = value?.trim()?.uppercase() ?: return UNKNOWN
            return entries.firstOrNull { it.name == normalized } ?: UNKNOWN
        }

        /**
         * Resolves the highest org role across a list of service units.
         * Falls back to [UNKNOWN] when no unit carries a known role.
         */
        fun resolveHighest(units: List<BusinessServiceUnit>): OrgRole {
            // An empty list, or one with only unrecognised roles, yields UNKNOWN.
            return units
                .map { from(it.role) }
                .filter { it != UNKNOWN }
                .maxByOrNull { it.level }
                ?: UNKNOWN
        }

        /**
         * Infers an org role from Keycloak realm roles, compared case-insensitively.
         * Tiers are checked from [OrgRole.ORG_ADMIN] down to [OrgRole.VIEWER];
         * the first tier with a matching role wins, otherwise [UNKNOWN].
         */
        fun fromKeycloakRoles(keycloakRoles: Set<String>): OrgRole {
            // Unlike from, names are not trimmed, so padded role strings match nothing.
            val normalized = keycloakRoles.map { it.uppercase() }.toSet()
            // Order matters: a set holding both SYSTEM_ADMIN and VIEWER yields ORG_ADMIN.
            return when {
                normalized.any { it in setOf(
                    "ORG_ADMIN", "ROLE_ORG_ADMIN", "ORG_MANAGER", "ROLE_ORG_MANAGER",
                    "ROLE_ORG_WEB_MANAGER", "SYSTEM_ADMIN"
                )} -> ORG_ADMIN
                normalized.any { it in setOf("ROLE_ORG_WEB_OPERATOR", "UNIT_ADMIN") } -> UNIT_ADMIN
                normalized.any { it in setOf(
                    "ORG_USER", "UNIT_OPERATOR", "AGENT", "ROLE_AGENT", "ROLE_AGENT_ADMIN",
                    "MERCHANT", "ROLE_MERCHANT", "ROLE_MERCHANT_ADMIN",
                    "BILLER", "SERVICE_PROVIDER"
                )} -> UNIT_OPERATOR
                normalized.any { it in setOf("VIEWER") } -> VIEWER
                else -> UNKNOWN
            }
        }

        /**
         * Resolves role from service units first, then falls back to Keycloak roles.
         */
        fun resolveHighestWithFallback(
            units: List<BusinessServiceUnit>,
            keycloakRoles: Set<String> = emptySet()
        ): OrgRole {
            val unitRole = resolveHighest(units)
            // Any known unit role, even VIEWER, wins over a higher Keycloak role.
            if (unitRole != UNKNOWN) return unitRole
            return fromKeycloakRoles(keycloakRoles)
        }
    }
}

/*
 * Maps identity-provider role names to workspace kinds, each with a title resource. The companion
 * picks every matching kind, with an optional CUSTOMER default or a split by app type.
 */
package com.garleza.superapp.model

import androidx.annotation.StringRes
import com.garleza.superapp.R

enum class WorkspaceRole(@param:StringRes val titleRes: Int, private val keycloakRoles: Set<String>) {
	CUSTOMER(R.string.workspace_role_customer, setOf("CUSTOMER")),
	ORGANIZATION(
		R.string.workspace_role_organization,
		setOf(
			"ORG_USER",
			"ORG_ADMIN",
			"ORG_MANAGER",
			"UNIT_ADMIN",
			"UNIT_OPERATOR",
			"ROLE_ORG_ADMIN",
			"ROLE_ORG_MANAGER",
			"ROLE_UNIT_ADMIN",
			"ROLE_UNIT_OPERATOR",
			"ROLE_ORG_WEB_OPERATOR",
			"ROLE_ORG_WEB_MANAGER",
		),
	),
	AGENT(R.string.workspace_role_agent, setOf("AGENT", "ROLE_AGENT", "ROLE_AGENT_ADMIN")),
	MERCHANT(R.string.workspace_role_merchant, setOf("MERCHANT", "ROLE_MERCHANT", "ROLE_MERCHANT_ADMIN")),
	BILLER(
		R.string.workspace_role_biller,
		setOf(
			"BILLER",
			"SERVICE_PROVIDER",
			"ROLE_SP_SUPER_USER",
			"ROLE_SP_OPERATIONS_USER",
			"ROLE_SP_OPERATIONS_MANAGER",
		),
	);

	/**
	 * Incoming roles are uppercased against already-uppercase names, so "role_agent" matches
	 * AGENT.
	 */
	fun matches(roles: Set<String>): Boolean = roles.any { it.uppercase() in keycloakRoles }

	companion object {
		fun fromKeycloakRoles(
			roles: Set<String>,
			allowImplicitCustomerFallback: Boolean = true,
		): List<WorkspaceRole> {
			val normalized = roles.map { it.uppercase() }.toSet()
			val mapped = entries.filter { it.matches(normalized) }
			// Results follow enum order, and with the fallback on, an empty or unrecognized set
			// yields [CUSTOMER].
			return if (mapped.isEmpty() && allowImplicitCustomerFallback) listOf(CUSTOMER) else mapped
		}

		fun forApplication(
			roles: Set<String>,
			businessApp: Boolean,
		): List<WorkspaceRole> {
			// The fallback is off here, so a consumer app gets CUSTOMER only from an explicit role
			// and otherwise gets an empty list.
			val mapped = fromKeycloakRoles(roles, allowImplicitCustomerFallback = false)
			return if (businessApp) {
				mapped.filterNot { it == CUSTOMER }
			} else {
				mapped.filter { it == CUSTOMER }
			}
		}
	}
}

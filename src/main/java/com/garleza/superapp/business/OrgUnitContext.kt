/*
 * Holds an organization's service units plus an optional selected unit, and recomputes every
 * derived value (scope, label, per-type lists, active count, overview permission) from those
 * fields on each access.
 */
package com.garleza.superapp.business

data class OrgUnitContext(
    val allUnits: List<BusinessServiceUnit> = emptyList(),
    val selectedUnit: BusinessServiceUnit? = null,
    val userRole: OrgRole = OrgRole.UNKNOWN,
    val orgName: String? = null,
    val orgId: Int? = null
) {
    val isOrgWideView: Boolean get() = selectedUnit == null
    val selectedUnitId: Int? get() = selectedUnit?.unitId
    /**
     * Falls back from the selected unit's name to orgName, then to the literal "Organization" when
     * both are null.
     */
    val displayLabel: String get() = selectedUnit?.name ?: orgName ?: "Organization"

    /**
     * Type matching is exact and case-sensitive, so units with any other unitType appear in none
     * of the three lists.
     */
    val agents: List<BusinessServiceUnit> get() = allUnits.filter { it.unitType == "AGENT" }
    val merchants: List<BusinessServiceUnit> get() = allUnits.filter { it.unitType == "MERCHANT" }
    val billers: List<BusinessServiceUnit> get() = allUnits.filter { it.unitType == "BILLER" }

    /**
     * Only "INACTIVE" status, in any letter case, is excluded; units with a null status count as
     * active.
     */
    val activeUnitCount: Int get() = allUnits.count { it.status?.uppercase() != "INACTIVE" }

    val canShowOrgOverview: Boolean get() = OrgPermission.canViewAllUnits(userRole)

    companion object {
        val Empty = OrgUnitContext()
    }
}

/*
 * Answers whether an OrgRole may perform each org action; some checks match exact roles, others
 * compare the role's level against a threshold.
 */
package com.garleza.superapp.business

object OrgPermission {

    /**
     * Exact match only, so UNIT_ADMIN and UNIT_OPERATOR get false despite levels above VIEWER.
     */
    fun canViewAllUnits(role: OrgRole): Boolean =
        role == OrgRole.ORG_ADMIN || role == OrgRole.VIEWER

    /**
     * Any level of 20 or more passes, so every role except UNKNOWN (0) qualifies.
     */
    fun canViewTransactions(role: OrgRole): Boolean =
        role.level >= OrgRole.VIEWER.level

    fun canApprovePayouts(role: OrgRole): Boolean =
        role == OrgRole.ORG_ADMIN

    fun canManageFloat(role: OrgRole): Boolean =
        role == OrgRole.ORG_ADMIN || role == OrgRole.UNIT_ADMIN

    fun canViewTeam(role: OrgRole): Boolean =
        role == OrgRole.ORG_ADMIN

    fun canManageTeam(role: OrgRole): Boolean =
        role == OrgRole.ORG_ADMIN

    fun canEditSettings(role: OrgRole): Boolean =
        role == OrgRole.ORG_ADMIN

    fun canViewApprovals(role: OrgRole): Boolean =
        role == OrgRole.ORG_ADMIN || role == OrgRole.UNIT_ADMIN

    fun canViewSettlements(role: OrgRole): Boolean =
        role.level >= OrgRole.VIEWER.level

    fun canViewUnitDetails(role: OrgRole): Boolean =
        role.level >= OrgRole.VIEWER.level

    /**
     * Threshold 60 admits UNIT_OPERATOR, UNIT_ADMIN and ORG_ADMIN, while VIEWER (20) is refused.
     */
    fun canPerformOperations(role: OrgRole): Boolean =
        role.level >= OrgRole.UNIT_OPERATOR.level
}

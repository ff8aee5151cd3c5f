/*
 * Describes one unit assignment: unit id and name, role text, active flag.
 */
package com.garleza.superapp.business

data class OrgTeamAssignment(
    val unitId: Int,
    val unitName: String,
    val role: String,
    val active: Boolean
)

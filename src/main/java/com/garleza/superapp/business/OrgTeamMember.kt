/*
 * Holds one organisation team member with their assignments, and derives display initials and an
 * active flag from the name and status.
 */
package com.garleza.superapp.business

data class OrgTeamMember(
    val userId: Int,
    val name: String,
    val phone: String?,
    val email: String?,
    val status: String?,
    val userType: String?,
    val assignments: List<OrgTeamAssignment>
) {
    /**
     * Two or more words give the first and last initials, e.g. "jane k doe" gives "JD"; one word
     * gives its first two letters; a blank name gives "??".
     */
    val initials: String get() {
        val parts = name.trim().split("\\s+".toRegex())
        return if (parts.size >= 2) "${parts.first().first()}${parts.last().first()}".uppercase()
        else parts.firstOrNull()?.takeIf { it.isNotEmpty() }?.take(2)?.uppercase() ?: "??"
    }

    // A member without a status counts as active
    val isActive: Boolean get() = status?.uppercase() in setOf("ACTIVE", null)
}

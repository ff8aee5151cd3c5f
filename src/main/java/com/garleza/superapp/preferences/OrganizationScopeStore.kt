/*
 * Remembers the organization, selected unit and highest role in a private SharedPreferences file,
 * and each write method turns "no value" into removing the key. IDs of zero or below count as
 * unset: writing 0 removes the key, and reading an absent key yields the -1 default, which comes
 * back as null.
 */
package com.garleza.superapp.preferences

import android.content.Context

class OrganizationScopeStore(context: Context) {

    private val prefs =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Writes here only store positive IDs, so the -1 default cannot be mistaken for a real one.
     */
    fun readOrganizationId(): Int? {
        val value = prefs.getInt(KEY_ORGANIZATION_ID, -1)
        return value.takeIf { it > 0 }
    }

    fun writeOrganizationId(id: Int?) {
        prefs.edit().apply {
            if (id != null && id > 0) putInt(KEY_ORGANIZATION_ID, id)
            else remove(KEY_ORGANIZATION_ID)
        }.apply()
    }

    fun readSelectedUnitId(): Int? {
        val value = prefs.getInt(KEY_SELECTED_UNIT_ID, -1)
        return value.takeIf { it > 0 }
    }

    fun writeSelectedUnitId(id: Int?) {
        prefs.edit().apply {
            if (id != null && id > 0) putInt(KEY_SELECTED_UNIT_ID, id)
            else remove(KEY_SELECTED_UNIT_ID)
        }.apply()
    }

    fun readHighestRole(): String? = prefs.getString(KEY_HIGHEST_ROLE, null)

    /**
     * Null or blank roles are removed rather than stored, so readHighestRole returns either null
     * or a non-blank string.
     */
    fun writeHighestRole(role: String?) {
        prefs.edit().apply {
            if (role.isNullOrBlank()) remove(KEY_HIGHEST_ROLE)
            else putString(KEY_HIGHEST_ROLE, role)
        }.apply()
    }

    fun clear() {
        prefs.edit()
            .remove(KEY_ORGANIZATION_ID)
            .remove(KEY_SELECTED_UNIT_ID)
            .remove(KEY_HIGHEST_ROLE)
            .apply()
    }

    companion object {
        private const val PREFS_NAME = "emali2_org_scope"
        private const val KEY_ORGANIZATION_ID = "organization_id"
        private const val KEY_SELECTED_UNIT_ID = "selected_unit_id"
        private const val KEY_HIGHEST_ROLE = "highest_role"
    }
}

/*
 * Returns the stored selected unit id on each call, passing a null from the store straight
 * through.
 */
package com.garleza.superapp

import com.garleza.superapp.preferences.OrganizationScopeStore

internal class SelectedUnitIdReader(
    private val organizationScopeStore: OrganizationScopeStore
) {
    operator fun invoke(): Int? = organizationScopeStore.readSelectedUnitId()
}

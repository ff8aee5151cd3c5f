/*
 * Maps a list index to a key by applying the per-unit key function to the unit at that index in
 * items.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.business.BusinessServiceUnit

class OrgUnitSwitcherItemKey(
    private val key: (BusinessServiceUnit) -> Any,
    private val items: List<BusinessServiceUnit>
) : Function1<Int, Any> {
  public override operator fun invoke(index: Int): Any = this.key(this.items.get(index))
}

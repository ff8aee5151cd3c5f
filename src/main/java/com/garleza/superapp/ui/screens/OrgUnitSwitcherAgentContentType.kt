/*
 * Turns a per-unit content-type function into a per-index one; an index outside items throws from
 * List.get.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.business.BusinessServiceUnit

class OrgUnitSwitcherAgentContentType(
    private val contentType: (BusinessServiceUnit) -> Any?,
    private val items: List<BusinessServiceUnit>
) : Function1<Int, Any?> {
  public override operator fun invoke(index: Int): Any? = this.contentType(this.items.get(index))
}

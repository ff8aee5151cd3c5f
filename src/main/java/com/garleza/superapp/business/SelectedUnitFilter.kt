/*
 * A null unitId passes every request; otherwise a request passes only when its id parses to
 * unitId.
 */
package com.garleza.superapp.business

internal class SelectedUnitFilter(private val unitId: Int?) : (BusinessCashOutRequest) -> Boolean {
    override fun invoke(item: BusinessCashOutRequest): Boolean {
        if (unitId == null) return true
        return item.organizationUnitId?.toIntOrNull() == unitId
    }
}

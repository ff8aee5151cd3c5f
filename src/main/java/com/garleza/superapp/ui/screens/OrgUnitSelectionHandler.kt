/*
 * Handles choosing a business unit, or clearing it with null. It updates the shared org-unit
 * context, saves the unit id when a store exists, copies the id as the selected wallet, and
 * reloads that wallet's transactions.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.business.BusinessServiceUnit
import com.garleza.superapp.business.OrgUnitContext
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.preferences.OrganizationScopeStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class OrgUnitSelectionHandler(
    private val orgScopeStore: OrganizationScopeStore?,
    private val scope: CoroutineScope,
    private val orgUnitContext: MutableState<OrgUnitContext?>,
    private val selectedWalletId: MutableState<String?>,
    private val dashboard: MutableState<CustomerDashboard?>,
    private val loadWalletTransactions: (CustomerDashboard, String?) -> Unit
) : (BusinessServiceUnit?) -> Unit {
    override fun invoke(selectedUnit: BusinessServiceUnit?) {
        // A null context is first replaced by the empty one, so the selection is kept even if no
        // context existed before.
        orgUnitContext.value = (orgUnitContext.value ?: OrgUnitContext.Empty).copy(selectedUnit = selectedUnit)
        val unitId = selectedUnit?.unitId
        orgScopeStore?.writeSelectedUnitId(unitId)
        selectedWalletId.value = unitId?.toString()
        // If no dashboard is loaded, nothing is reloaded.
        dashboard.value?.let { currentDashboard ->
            scope.launch {
                loadWalletTransactions(currentDashboard, selectedWalletId.value)
            }
        }
    }
}

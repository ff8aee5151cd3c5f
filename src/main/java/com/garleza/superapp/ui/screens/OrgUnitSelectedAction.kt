/*
 * Applies an org unit choice. It copies the unit into the org unit context and persists its id
 * when a scope store is present. It also sets the selected wallet id to that unit id and, if a
 * dashboard is loaded, reloads that wallet's transactions in a coroutine.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.business.BusinessServiceUnit
import com.garleza.superapp.business.OrgUnitContext
import com.garleza.superapp.customer.CustomerDashboard
import com.garleza.superapp.preferences.OrganizationScopeStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class OrgUnitSelectedAction(
    private val orgScopeStore: OrganizationScopeStore?,
    private val scope: CoroutineScope,
    private val orgUnitContextState: MutableState<OrgUnitContext>,
    private val selectedWalletIdState: MutableState<String?>,
    private val dashboardState: MutableState<CustomerDashboard?>,
    private val loadWalletTransactions: (CustomerDashboard, String?) -> Unit,
) : (BusinessServiceUnit?) -> Unit {
    override fun invoke(selectedUnit: BusinessServiceUnit?) {
        // Only selectedUnit is replaced, and the rest of the current context is carried over by
        // copy.
        writeOrgUnitContext(orgUnitContextState, readOrgUnitContext(orgUnitContextState).copy(selectedUnit = selectedUnit))
        val newWalletUnitId = selectedUnit?.unitId
        orgScopeStore?.writeSelectedUnitId(newWalletUnitId)
        // A null unit clears the selected wallet id, because the null unit id stays null through
        // the safe-call toString.
        writeSelectedWalletId(selectedWalletIdState, newWalletUnitId?.toString())
        readDashboard(dashboardState)?.let { dash ->
            scope.launch {
                loadWalletTransactions(
                    dash,
                    readSelectedWalletId(selectedWalletIdState),
                )
            }
        }
    }
}

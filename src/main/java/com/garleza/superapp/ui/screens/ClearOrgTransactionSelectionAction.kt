/*
 * Clears the selected organization transaction and its loaded full details as one no-argument
 * callback.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

import com.garleza.superapp.api.OrganizationTransactionDetailsView
import com.garleza.superapp.business.OrgTransactionListItem

    internal class ClearOrgTransactionSelectionAction(
        private val selectedOrgTransactionState: MutableState<OrgTransactionListItem?>,
        private val orgTransactionFullDetailsState: MutableState<OrganizationTransactionDetailsView?>,
    ) : () -> Unit {

        override fun invoke() {
            // Both holders are set to null on each call, selection first and details second.
            setSelectedOrgTransaction(selectedOrgTransactionState, null)
            setOrgTransactionFullDetails(orgTransactionFullDetailsState, null)
        }
    }

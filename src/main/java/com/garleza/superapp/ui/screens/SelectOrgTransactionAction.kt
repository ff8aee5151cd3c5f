/*
 * Forwards a tapped org transaction item to setSelectedOrgTransaction, together with the state
 * holder that it writes into.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.business.OrgTransactionListItem

private class SelectOrgTransactionAction(
    private val selectedOrgTransactionState: MutableState<OrgTransactionListItem?>,
) : (OrgTransactionListItem) -> Unit {
    override fun invoke(it: OrgTransactionListItem) { setSelectedOrgTransaction(selectedOrgTransactionState, it) }
}

/*
 * Selection callback that stores the tapped organisation transaction in caller-owned state,
 * replacing any earlier selection.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.business.OrgTransactionListItem

internal class OrgTransactionSelectAction(
    private val selectedOrgTransaction: MutableState<OrgTransactionListItem?>,
) : (OrgTransactionListItem) -> Unit {
    override fun invoke(orgTx: OrgTransactionListItem) {
        selectedOrgTransaction.value = orgTx
    }
}

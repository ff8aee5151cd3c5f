package com.garleza.superapp.ui.screens

import androidx.compose.runtime.Composable
import com.garleza.superapp.business.BusinessApprovalBatch
import com.garleza.superapp.business.BusinessCashOutRequest

/** Payout batches waiting for approval, with their items; approve or reject after a confirmation. */
@Composable
internal fun BusinessApprovalsScreen(business: BusinessScreenContext, approvals: List<BusinessApprovalBatch>, onRefresh: () -> Unit) {
}

/** Cash-out requests the organization's agents may confirm as paid or reject. */
@Composable
internal fun BusinessCashOutRequestsScreen(business: BusinessScreenContext, requests: List<BusinessCashOutRequest>, onRefresh: () -> Unit) {
}

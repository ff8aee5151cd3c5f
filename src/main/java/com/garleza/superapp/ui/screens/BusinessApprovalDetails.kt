/*
 * Fills the caller's column with metric rows for one approval batch: its status, its formatted
 * creation time and the people involved.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import com.garleza.superapp.business.BusinessApprovalBatch

@Composable
fun ColumnScope.BusinessApprovalDetails(approval: BusinessApprovalBatch) {
    BusinessMetricRow("Status", approval.status)
    BusinessMetricRow("Created", businessDateLabel(approval.createdAt))
    // A null creator or approver adds no row at all.
    approval.createdBy?.let { BusinessMetricRow("Created By", it) }
    approval.approvedBy?.let { BusinessMetricRow("Approved By", it) }
}

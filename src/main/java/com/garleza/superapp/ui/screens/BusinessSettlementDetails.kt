/*
 * Lists a settlement batch as labelled metric rows in the enclosing column, skipping any optional
 * field that is null.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.garleza.superapp.business.BusinessSettlementBatch

@Composable
internal fun ColumnScope.BusinessSettlementDetails(settlement: BusinessSettlementBatch) {
    BusinessMetricRow("Status", settlement.status)
    settlement.totalItems?.let { BusinessMetricRow("Items", it) }
    // The creation timestamp is formatted by businessDateLabel before it is shown.
    BusinessMetricRow("Created", businessDateLabel(settlement.createdAt))
    settlement.createdBy?.let { BusinessMetricRow("Created By", it) }
}

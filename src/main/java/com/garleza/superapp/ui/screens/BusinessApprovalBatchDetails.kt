/*
 * Lays out a padded summary of a batch: a header row with the formatted total amount, then label
 * and value rows for status, creation date, creator and reference. The amount and date text come
 * from businessMoney and businessDateLabel, and BusinessMetricRow draws each lower row. Optional
 * fields appear only when set, so the card's height varies from batch to batch.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garleza.superapp.business.BusinessApprovalBatch

// Card content summarising an approval batch.
@Composable
internal fun ColumnScope.BusinessApprovalBatchDetails(batch: BusinessApprovalBatch) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // SpaceBetween on a full-width row pushes the label to the left edge and the amount to the
        // right edge.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text(
                text = "Total Amount",
                color = Color(0xFF6B7280),
                style = MaterialTheme.typography.labelMedium,
            )
            // Amount and currency are passed together so businessMoney can format them as one
            // string.
            Text(
                text = businessMoney(batch.totalAmount, batch.currency),
                color = Color(0xFF1F2937),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        BusinessMetricRow("Status", batch.status)
        BusinessMetricRow("Created", businessDateLabel(batch.createdAt))
        // A null creator or reference skips its row entirely instead of showing an empty value.
        batch.createdBy?.let { BusinessMetricRow("Created By", it) }
        batch.reference?.let { BusinessMetricRow("Reference", it) }
    }
}

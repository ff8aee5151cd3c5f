/*
 * Renders one statement-request history entry as a card: a title and date range, a colored status
 * badge, a fee row and a full-width Download button. All values come from the held `item`; the
 * scope, repository, wallet-id state, URI handler and error state are passed unchanged to a new
 * `StatementActionClick`, which serves as the button's click handler. `invoke` must be called from
 * composable code, and the card reads nothing else while drawing.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garleza.superapp.api.StatementRequestHistoryView
import com.garleza.superapp.customer.CustomerDashboardRepository

import kotlinx.coroutines.CoroutineScope

internal class StatementCardContent(
    private val item: StatementRequestHistoryView,
    private val scope: CoroutineScope,
    private val dashboardRepository: CustomerDashboardRepository,
    private val selectedWalletIdState: MutableState<String?>,
    private val uriHandler: UriHandler,
    private val errorState: MutableState<String?>
) {
    @Composable
    fun invoke(column: ColumnScope) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f gives the text column all width left over in the row, so the status
                // badge stays at the trailing end.
                Column(modifier = Modifier.weight(1f)) {
                    // A null receipt number shows the "Statement request" fallback title; the same
                    // case also disables the button below.
                    Text(item.feeReceiptNumber ?: "Statement request", fontWeight = FontWeight.SemiBold)
                    // Each missing date shows as "-", so a request with no dates reads "- → -".
                    Text((item.fromDate ?: "-") + " → " + (item.toDate ?: "-"), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.68f))
                }
                val statusText = item.status ?: "Pending"
                // Matching is on the uppercased status, so "ready" or "Ready" joins the first
                // group, and any unlisted value, including the "Pending" default, gets the third
                // color pair.
                val (bg, fg) = when (statusText.uppercase()) {
                    "COMPLETED", "READY", "DELIVERED" -> Color(0xFFE8F5E9) to Color(0xFF2E7D32)
                    "FAILED", "ERROR" -> Color(0xFFFFEBEE) to Color(0xFFC62828)
                    else -> Color(0xFFFFF8E1) to Color(0xFFF9A825)
                }
                Text(
                    statusText,
                    modifier = Modifier.background(bg, RoundedCornerShape(50)).padding(horizontal = 10.dp, vertical = 4.dp),
                    color = fg,
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.SemiBold
                )
            }
            MetricRow("Fee", money(item.feeAmount, item.currency))
            OutlinedButton(
                onClick = StatementActionClick(scope, dashboardRepository, item, selectedWalletIdState, uriHandler, errorState),
                modifier = Modifier.fillMaxWidth(),
                enabled = !item.feeReceiptNumber.isNullOrBlank(),
                shape = RoundedCornerShape(50)
            ) { Text("Download") }
        }
    }
}

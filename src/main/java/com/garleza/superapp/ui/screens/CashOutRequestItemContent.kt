/*
 * Renders one cash-out request inside a caller's column as a set of label/value rows. When the
 * request can be confirmed and a repository is available, it adds a row with Reject and Confirm
 * buttons. Both buttons get click objects built from the same request, scope, shared state holders
 * and refresh callback, and both are disabled while busy.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.garleza.superapp.business.BusinessCashOutRequest
import com.garleza.superapp.business.BusinessDashboardRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The ColumnScope receiver lets this emit its rows straight into the caller's column instead of
 * wrapping them in a layout of its own.
 */
@Composable
internal fun ColumnScope.CashOutRequestItemContent(
    request: BusinessCashOutRequest,
    busy: Boolean,
    repository: BusinessDashboardRepository?,
    onRefresh: () -> Unit,
    selectedUnitId: Int?,
    scope: CoroutineScope,
    actionInProgressIdState: MutableState<String?>,
    actionMessageState: MutableState<String?>,
) {
    // Underscores become spaces for display, so a status of "AWAITING_AGENT" shows as "AWAITING
    // AGENT".
    BusinessMetricRow("Status", request.status.replace("_", " "))
    BusinessMetricRow("Customer", request.customerMsisdn ?: "-")
    // Shows the agent code if there is one, otherwise the agent name, and "-" when both are null.
    BusinessMetricRow("Agent", request.agentCode ?: request.agentName ?: "-")
    BusinessMetricRow("Unit", request.organizationUnitName ?: "-")
    BusinessMetricRow("Requested", businessDateLabel(request.requestedAt))
    BusinessMetricRow("Expires", businessDateLabel(request.expiresAt))
    // Blank notes are not shown
    request.notes?.takeIf { it.isNotBlank() }?.let {
        BusinessMetricRow("Notes", it)
    }

    // Inside this check, repository is smart-cast to non-null, which ConfirmCashOutAction
    // requires. If either condition fails, only the detail rows render and no action can be
    // started from this item.
    if (request.canConfirm && repository != null) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Reject does the same steps as ConfirmCashOutAction, through CashOutRejectLauncher: it
            // marks the request in progress and clears the message before launching.
            OutlinedButton(
                onClick = CashOutRejectLauncher(request, scope, actionInProgressIdState, actionMessageState, repository, onRefresh, selectedUnitId),
                modifier = Modifier.weight(1f),
                enabled = !busy,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFFB91C1C)),
            ) {
                Text("Reject")
            }
            Button(
                onClick = ConfirmCashOutAction(
                    request = request,
                    repository = repository,
                    onRefresh = onRefresh,
                    selectedUnitId = selectedUnitId,
                    scope = scope,
                    actionInProgressIdState = actionInProgressIdState,
                    actionMessageState = actionMessageState,
                ),
                modifier = Modifier.weight(1f),
                enabled = !busy,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0FA958)),
            ) {
                // Uses the same busy flag that disables the buttons, so the spinner shows only
                // while both buttons are inactive.
                ConfirmCashPaidButtonContent(busy)
            }
        }
    }
}

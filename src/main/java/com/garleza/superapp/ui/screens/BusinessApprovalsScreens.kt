package com.garleza.superapp.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garleza.superapp.api.OrganizationPayoutItemView
import com.garleza.superapp.business.BusinessApprovalBatch
import com.garleza.superapp.business.BusinessCashOutRequest
import com.garleza.superapp.business.BusinessDashboardRepository

/**
 * Payout batches waiting for approval. Selecting one shows its details and items; approve and
 * reject each ask for a confirmation first, and a decision reloads the list.
 */
@Composable
internal fun BusinessApprovalsScreen(business: BusinessScreenContext, approvals: List<BusinessApprovalBatch>, onRefresh: () -> Unit) {
    val selectedBatch = remember { mutableStateOf<BusinessApprovalBatch?>(null) }
    val showConfirmApprove = remember { mutableStateOf(false) }
    val showConfirmReject = remember { mutableStateOf(false) }
    val actionInProgress = remember { mutableStateOf(false) }
    val actionResult = remember { mutableStateOf<String?>(null) }
    val items = remember { mutableStateOf<List<OrganizationPayoutItemView>>(emptyList()) }
    val batch = selectedBatch.value
    LaunchedEffect(batch?.id) {
        items.value = batch?.let { selected ->
            business.repository.optionalValue { business.repository.api.listOrgPayoutBatchItems(selected.id) }
                ?.let { it.items ?: it.content ?: it.results }
        }.orEmpty()
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        actionResult.value?.let { item { Text(it, fontWeight = FontWeight.SemiBold) } }
        if (batch == null) {
            if (approvals.isEmpty()) item { Text("No payout batches are waiting for approval.") }
            items(approvals, key = { it.id }) { approval ->
                Card(modifier = Modifier.fillMaxWidth().clickable(onClick = SelectBatchAction(approval, selectedBatch))) {
                    Column(modifier = Modifier.padding(14.dp)) {
                        Text(approval.title, fontWeight = FontWeight.SemiBold)
                        Text(businessMoney(approval.totalAmount, approval.currency), style = MaterialTheme.typography.titleMedium)
                        BusinessApprovalDetails(approval)
                    }
                }
            }
        } else {
            item {
                Card(modifier = Modifier.fillMaxWidth()) {
                    Text(batch.title, modifier = Modifier.padding(start = 14.dp, top = 14.dp), fontWeight = FontWeight.SemiBold)
                    BusinessApprovalBatchDetails(batch)
                }
            }
            items(items.value, key = { it.id ?: it.hashCode() }) { payout ->
                Row(modifier = Modifier.fillMaxWidth()) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(payout.recipientName ?: payout.recipientPhone ?: "-")
                        Text(listOfNotNull(payout.recipientPhone, payout.status).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                    }
                    Text(businessMoney(payout.amount, payout.currency ?: batch.currency))
                }
            }
            item {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedButton(onClick = { selectedBatch.value = null }, modifier = Modifier.weight(1f)) { Text("Back") }
                    OutlinedButton(
                        onClick = showConfirmRejectAction(showConfirmReject),
                        modifier = Modifier.weight(1f),
                        enabled = !actionInProgress.value,
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFFB91C1C)),
                    ) { Text("Reject") }
                    Button(
                        onClick = showConfirmApproveAction(showConfirmApprove),
                        modifier = Modifier.weight(1f),
                        enabled = !actionInProgress.value,
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF0FA958)),
                    ) { ApproveButtonContent(actionInProgress) }
                }
            }
        }
    }
    if (showConfirmApprove.value && batch != null) {
        val onDismiss = ConfirmDialogDismiss(showConfirmApprove)
        val onApprove = ApproveBatchLauncher(business.scope, showConfirmApprove, selectedBatch, actionInProgress, business.repository, onRefresh, actionResult)
        AlertDialog(
            onDismissRequest = { onDismiss() },
            title = { Text("Approve payout batch?") },
            text = { Text("${batch.title}: ${businessMoney(batch.totalAmount, batch.currency)} will be paid out.") },
            confirmButton = { TextButton(onClick = { onApprove() }) { Text("Approve") } },
            dismissButton = { TextButton(onClick = { onDismiss() }) { Text("Cancel") } },
        )
    }
    if (showConfirmReject.value && batch != null) {
        val onDismiss = DismissConfirmRejectAction(showConfirmReject)
        val onReject = ConfirmRejectAction(business.scope, showConfirmReject, selectedBatch, actionInProgress, business.repository, onRefresh, actionResult)
        AlertDialog(
            onDismissRequest = { onDismiss() },
            title = { Text("Reject payout batch?") },
            text = { Text("${batch.title} will not be paid.") },
            confirmButton = { TextButton(onClick = { onReject() }) { Text("Reject") } },
            dismissButton = { TextButton(onClick = { onDismiss() }) { Text("Cancel") } },
        )
    }
}

/**
 * Cash-out requests waiting for the organization's agents, in the selected unit when the switcher
 * names one: confirm the cash paid, or reject.
 */
@Composable
internal fun BusinessCashOutRequestsScreen(business: BusinessScreenContext, requests: List<BusinessCashOutRequest>, onRefresh: () -> Unit) {
    val actionInProgressId = remember { mutableStateOf<String?>(null) }
    val actionMessage = remember { mutableStateOf<String?>(null) }
    val selectedUnitId = business.orgUnitContext.value?.selectedUnitId
    val shown = requests.filter(com.garleza.superapp.business.SelectedUnitFilter(selectedUnitId))
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        actionMessage.value?.let { item { Text(it, fontWeight = FontWeight.SemiBold) } }
        if (shown.isEmpty()) item { Text("No cash-out requests are waiting.") }
        items(shown, key = { it.id }) { request ->
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(request.title, fontWeight = FontWeight.SemiBold)
                    Text(businessMoney(request.amount, request.currency), style = MaterialTheme.typography.titleMedium)
                    CashOutRequestItemContent(
                        request, actionInProgressId.value == request.id, business.repository, onRefresh, selectedUnitId,
                        business.scope, actionInProgressId, actionMessage,
                    )
                }
            }
        }
    }
}

/**
 * After a failed confirm or reject, the pending queue tells whether the action went through anyway:
 * a request that left the queue gives [postedMessage], one still waiting (or a queue that can't be
 * read) gives [failureMessage].
 */
internal suspend fun reconcileCashOutActionAfterFailure(
    repository: BusinessDashboardRepository,
    selectedUnitId: Int?,
    requestId: String,
    postedMessage: String,
    failureMessage: String,
): String {
    val pending = runCatching { repository.listPendingCashOutRequests(selectedUnitId) }.getOrNull() ?: return failureMessage
    return if (pending.none { it.id == requestId }) postedMessage else failureMessage
}

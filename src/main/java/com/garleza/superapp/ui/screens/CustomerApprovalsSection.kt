package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garleza.superapp.api.ApprovalDeviceView
import com.garleza.superapp.api.TransactionAuthorizationView
import com.garleza.superapp.customer.CustomerDashboardRepository

/** The services route APPROVALS: the customer's transaction approvals on a screen of their own. */
@Composable
internal fun CustomerApprovalsScreen(
    dashboardRepository: CustomerDashboardRepository,
    onAuthorizeSensitiveAction: (String, () -> Unit) -> Unit,
    launchAuthorizationId: String?,
    onLaunchAuthorizationHandled: (String) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        CustomerApprovalsSection(dashboardRepository, onAuthorizeSensitiveAction, launchAuthorizationId, onLaunchAuthorizationHandled)
    }
}

/**
 * The transaction authorizations waiting for this phone (or all of them in history mode), each
 * approved or denied after a step-up. An authorization a launch names is loaded and reported
 * handled.
 */
@Composable
internal fun CustomerApprovalsSection(
    dashboardRepository: CustomerDashboardRepository,
    onAuthorizeSensitiveAction: (String, () -> Unit) -> Unit,
    launchAuthorizationId: String?,
    onLaunchAuthorizationHandled: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val authorizations = remember { mutableStateOf<List<TransactionAuthorizationView>>(emptyList()) }
    val approvalsBusy = remember { mutableStateOf(false) }
    val approvalsError = remember { mutableStateOf<String?>(null) }
    val approvalLaunchMessage = remember { mutableStateOf<String?>(null) }
    val approvalDevice = remember { mutableStateOf<ApprovalDeviceView?>(null) }
    val highlightedAuthorizationId = remember { mutableStateOf<String?>(null) }
    val listMode = remember { mutableStateOf(ApprovalListMode.ACTIVE) }
    val actionTarget = remember { mutableStateOf<TransactionAuthorizationView?>(null) }
    val actionType = remember { mutableStateOf(ApprovalAction.APPROVE) }
    val approvalComment = remember { mutableStateOf("") }
    val matchAmount = remember { mutableStateOf("") }
    val matchFieldValues = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    val loadApprovals = { handledId: String? ->
        load(
            scope, approvalsBusy, approvalsError, approvalLaunchMessage, dashboardRepository, context,
            onLaunchAuthorizationHandled, approvalDevice, authorizations, highlightedAuthorizationId, listMode,
            actionTarget, actionType, approvalComment, matchAmount, matchFieldValues, handledId,
        )
    }

    LaunchedEffect(dashboardRepository, launchAuthorizationId) { loadApprovals(launchAuthorizationId) }

    approvalsError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    approvalLaunchMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        ApprovalListMode.entries.forEach { mode ->
            FilterChip(selected = listMode.value == mode, label = { Text(mode.name.lowercase().replaceFirstChar(Char::uppercase)) }, onClick = {
                listMode.value = mode
                loadApprovals(null)
            })
        }
    }
    authorizations.value.forEach { authorization ->
        val challenge = ApprovalChallenge(
            title = authorization.actionType ?: "Transaction",
            subtitle = listOfNotNull(authorization.requestedByUsername, authorization.status).joinToString(" • "),
        )
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(challenge.title, fontWeight = FontWeight.SemiBold)
                Text(challenge.subtitle, style = MaterialTheme.typography.bodySmall)
                if (authorization.status.equals("PENDING", ignoreCase = true)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        ApprovalAction.entries.forEach { action ->
                            TextButton(enabled = !approvalsBusy.value, onClick = {
                                actionType.value = action
                                actionTarget.value = authorization
                                CustomerApprovalsAuthorizeAction(
                                    authorization, onAuthorizeSensitiveAction, actionType, actionTarget, scope, approvalsBusy,
                                    approvalsError, dashboardRepository, challenge, approvalDevice, context, approvalComment,
                                    matchFieldValues, approvalLaunchMessage, onLaunchAuthorizationHandled, authorizations,
                                    highlightedAuthorizationId, listMode, matchAmount,
                                )()
                            }) { Text(if (action == ApprovalAction.APPROVE) "Approve" else "Deny") }
                        }
                    }
                }
            }
        }
    }
}

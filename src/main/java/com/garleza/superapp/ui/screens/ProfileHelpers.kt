package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.unit.dp
import com.garleza.superapp.api.ApprovalDeviceView
import com.garleza.superapp.api.CustomerOnboardingProfileView
import com.garleza.superapp.api.RecordAccessRequestView
import com.garleza.superapp.api.TransactionAuthorizationView
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.security.ensureAndroidApprovalDevice
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Puts a profile the server returned into the snapshot and every edit field. */
internal fun hydrateProfile(
    profileData: MutableState<CustomerOnboardingProfileView>,
    fullName: MutableState<String>,
    firstName: MutableState<String>,
    lastName: MutableState<String>,
    phoneNumber: MutableState<String>,
    email: MutableState<String>,
    nationalId: MutableState<String>,
    dateOfBirth: MutableState<String>,
    address: MutableState<String>,
    updated: CustomerOnboardingProfileView,
) {
    profileData.value = updated
    fullName.value = updated.fullName.orEmpty()
    firstName.value = updated.firstName.orEmpty()
    lastName.value = updated.lastName.orEmpty()
    phoneNumber.value = updated.phoneNumber.orEmpty()
    email.value = updated.email.orEmpty()
    nationalId.value = updated.nationalId.orEmpty()
    dateOfBirth.value = updated.dateOfBirth.orEmpty()
    address.value = updated.address.orEmpty()
}

/** Opens a help, legal or contact link; a device with nothing to open it shows the failure. */
internal fun openSupportUri(uriHandler: UriHandler, profileError: MutableState<String?>, uri: String) {
    runCatching { uriHandler.openUri(uri) }
        .onFailure { profileError.value = it.message ?: "Unable to open $uri." }
}

internal fun recordAccessRequesterLabel(request: RecordAccessRequestView): String =
    firstNonBlank(request.requesterUsername, request.requesterUserId) ?: "Unknown requester"

/** Roles, requested duration and request time, each left out when the request has none. */
internal fun recordAccessRequestDetail(request: RecordAccessRequestView): String = listOfNotNull(
    request.requesterRolesCsv?.takeIf { it.isNotBlank() }?.replace(",", ", "),
    request.requestedDurationMinutes?.takeIf { it.isNotBlank() }?.let { "$it min access" },
    request.requestedAt?.takeIf { it.isNotBlank() }?.let { "Requested $it" },
).joinToString(" • ")

@Composable
internal fun StatusPill(label: String) {
    Text(
        text = label,
        modifier = Modifier
            .background(MaterialTheme.colorScheme.secondaryContainer, RoundedCornerShape(999.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = MaterialTheme.colorScheme.onSecondaryContainer,
        style = MaterialTheme.typography.labelSmall,
    )
}

@Composable
internal fun ConsentApproveLabel(busyRequestId: String?, request: RecordAccessRequestView) {
    if (busyRequestId != null && busyRequestId == request.id) CircularProgressIndicator(Modifier.size(16.dp)) else Text("Approve")
}

@Composable
internal fun ConsentRejectLabel(busyRequestId: String?, request: RecordAccessRequestView) {
    if (busyRequestId != null && busyRequestId == request.id) CircularProgressIndicator(Modifier.size(16.dp)) else Text("Reject")
}

/**
 * Loads the transaction authorizations (pending ones, or all in history mode) after making sure
 * this phone is an approval device, then resets the decision form. A handled authorization is
 * highlighted and reported back to the launch that opened it.
 */
internal fun load(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    launchMessage: MutableState<String?>,
    dashboardRepository: CustomerDashboardRepository,
    context: Context,
    onLaunchAuthorizationHandled: (String) -> Unit,
    approvalDevice: MutableState<ApprovalDeviceView?>,
    authorizations: MutableState<List<TransactionAuthorizationView>>,
    highlightedAuthorizationId: MutableState<String?>,
    listMode: MutableState<ApprovalListMode>,
    actionTarget: MutableState<TransactionAuthorizationView?>,
    actionType: MutableState<ApprovalAction>,
    comment: MutableState<String>,
    matchAmount: MutableState<String>,
    matchFieldValues: MutableState<Map<String, String>>,
    handledAuthorizationId: String?,
) {
    scope.launch {
        busy.value = true
        error.value = null
        runCatching {
            if (approvalDevice.value == null) approvalDevice.value = ensureAndroidApprovalDevice(context, dashboardRepository)
            dashboardRepository.listTransactionAuthorizations(if (listMode.value == ApprovalListMode.ACTIVE) "PENDING" else null)
        }.onSuccess { list ->
            authorizations.value = list
            actionTarget.value = null
            actionType.value = ApprovalAction.APPROVE
            comment.value = ""
            matchAmount.value = ""
            matchFieldValues.value = emptyMap()
            if (handledAuthorizationId != null) {
                highlightedAuthorizationId.value = handledAuthorizationId
                launchMessage.value = "Authorization updated."
                onLaunchAuthorizationHandled(handledAuthorizationId)
            }
        }.onFailure { error.value = it.message ?: "Failed to load transaction approvals." }
        busy.value = false
    }
}

/*
 * Runs an approve-or-deny decision on one transaction authorization once the user has passed a
 * sensitive-action check. Invoking the class clears the pending dialog target, hands a prompt and
 * a callback to the caller's gate, and only that callback starts the network work. The work runs
 * in a coroutine on the given scope, sending the request through the dashboard repository. On
 * success it reloads the approvals list, and on failure it shows the error. All screen state is
 * shared through Compose MutableState fields that the class reads and writes in place.
 */
package com.garleza.superapp.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garleza.superapp.api.ApprovalDeviceView
import com.garleza.superapp.api.TransactionAuthorizationDecisionRequest
import com.garleza.superapp.api.TransactionAuthorizationDenyRequest
import com.garleza.superapp.api.TransactionAuthorizationView
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.security.ensureAndroidApprovalDevice

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements () -> Unit, so an instance can be passed wherever a no-argument handler is expected.
 */
internal class CustomerApprovalsAuthorizeAction(
    private val target: TransactionAuthorizationView,
    private val onAuthorizeSensitiveAction: (String, () -> Unit) -> Unit,
    private val actionType: MutableState<ApprovalAction>,
    private val actionTarget: MutableState<TransactionAuthorizationView?>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val dashboardRepository: CustomerDashboardRepository,
    private val challenge: ApprovalChallenge,
    private val approvalDevice: MutableState<ApprovalDeviceView?>,
    private val context: Context,
    private val comment: MutableState<String>,
    private val matchFieldValues: MutableState<Map<String, String>>,
    private val launchMessage: MutableState<String?>,
    private val onLaunchAuthorizationHandled: (String) -> Unit,
    private val authorizations: MutableState<List<TransactionAuthorizationView>>,
    private val highlightedAuthorizationId: MutableState<String?>,
    private val listMode: MutableState<ApprovalListMode>,
    private val matchAmount: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // A null or blank id returns before anything changes, so actionTarget keeps its value in
        // that case.
        val authorizationId = target.id?.takeIf { it.isNotBlank() } ?: return
        // Any action other than APPROVE is labelled Deny and later takes the deny branch.
        val actionLabel = if (actionType.value == ApprovalAction.APPROVE) "Approve" else "Deny"
        // Cleared before the gate is called, so the target is dropped even if the callback never
        // runs.
        actionTarget.value = null
        onAuthorizeSensitiveAction("$actionLabel this customer portal transaction from your registered mobile device.") {
            scope.launch {
                busy.value = true
                error.value = null
                runCatching {
                    // A cached device is used when present; otherwise one is obtained here, and
                    // the result is not stored back into approvalDevice.
                    val device = approvalDevice.value ?: ensureAndroidApprovalDevice(context, dashboardRepository)
                    // Throwing inside runCatching routes to onFailure, so this message is shown as
                    // the error.
                    val deviceId = device.id?.takeIf { it.isNotBlank() }
                        ?: throw IllegalStateException("Approval device id is missing.")
                    // A whitespace-only comment such as "   " becomes null and is sent as no
                    // comment.
                    val approvalComment = comment.value.trim().takeIf { it.isNotBlank() }
                    if (actionType.value == ApprovalAction.APPROVE) {
                        // Only approval needs the canonical hash; denial sends just the device id
                        // and note.
                        val canonicalHash = target.canonicalHash?.takeIf { it.isNotBlank() }
                            ?: throw IllegalStateException("Approval proof is missing for this request.")
                        // Value entered for the challenge code field, if the challenge has one.
                        val proofValue = challenge.challengeCodeLabel?.let { label -> matchFieldValues.value[label] }?.trim()?.takeIf { it.isNotBlank() }
                        dashboardRepository.approveTransactionAuthorization(
                            authorizationId,
                            TransactionAuthorizationDecisionRequest(
                                deviceId,
                                canonicalHash,
                                null,
                                null,
                                "APP_STEP_UP",
                                proofValue,
                                approvalComment,
                            ),
                        )
                    } else {
                        dashboardRepository.denyTransactionAuthorization(
                            authorizationId,
                            TransactionAuthorizationDenyRequest(
                                deviceId = deviceId,
                                note = approvalComment,
                            ),
                        )
                    }
                }.onSuccess {
                    // Passes authorizationId so the reload receives the id that was just acted on.
                    load(
                        scope, busy, error, launchMessage, dashboardRepository,
                        context, onLaunchAuthorizationHandled, approvalDevice, authorizations,
                        highlightedAuthorizationId, listMode, actionTarget, actionType,
                        comment, matchAmount, matchFieldValues, authorizationId,
                    )
                }.onFailure { failure ->
                    error.value = failure.message ?: "Transaction approval action failed."
                    // busy is reset here only on failure; on success it is left for load to
                    // handle.
                    busy.value = false
                }
            }
        }
    }
}

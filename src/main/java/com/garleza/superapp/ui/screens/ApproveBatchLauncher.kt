/*
 * Approves the selected payout batch when invoked as a plain callback. It first hides the confirm
 * dialog and sets the in-progress flag. It then calls the repository in a coroutine on the given
 * scope. Afterwards it writes a result message, and on success it also clears the selection and
 * requests a refresh.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.business.BusinessApprovalBatch
import com.garleza.superapp.business.BusinessDashboardRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ApproveBatchLauncher(
    private val scope: CoroutineScope,
    private val showConfirmApprove: MutableState<Boolean>,
    private val selectedBatch: MutableState<BusinessApprovalBatch?>,
    private val actionInProgress: MutableState<Boolean>,
    private val repository: BusinessDashboardRepository?,
    private val onRefresh: () -> Unit,
    private val actionResult: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        showConfirmApprove.value = false
        // A batch must already be selected. Its id is read before the coroutine starts, so
        // clearing the selection later cannot change which batch is approved.
        val batch = selectedBatch.value!!
        val batchId = batch.id
        actionInProgress.value = true
        scope.launch {
            runCatching { repository!!.approvePayoutBatch(batchId) }
                .onSuccess {
                    actionResult.value = "Batch approved successfully"
                    selectedBatch.value = null
                    onRefresh()
                }
                .onFailure {
                    actionResult.value = "Approve failed: ${it.message}"
                }
            // This line runs after either outcome, so the in-progress flag is reset whether
            // approval succeeded or failed.
            actionInProgress.value = false
        }
    }
}

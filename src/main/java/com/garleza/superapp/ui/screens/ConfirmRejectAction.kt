/*
 * Handles a confirmed reject. It hides the confirmation, raises the in-progress flag and then
 * launches a coroutine that calls rejectBatch with the same shared states, which lowers that flag
 * once the call finishes.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

import com.garleza.superapp.business.BusinessApprovalBatch
import com.garleza.superapp.business.BusinessDashboardRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ConfirmRejectAction(
    private val scope: CoroutineScope,
    private val showConfirmReject: MutableState<Boolean>,
    private val selectedBatch: MutableState<BusinessApprovalBatch?>,
    private val actionInProgress: MutableState<Boolean>,
    private val repository: BusinessDashboardRepository?,
    private val onRefresh: () -> Unit,
    private val actionResult: MutableState<String?>,
) : () -> Unit {

    override fun invoke() {
        showConfirmReject.value = false
        // The id is read before launching, so a later change to the selection cannot change which
        // batch is rejected; a selection must exist at this point.
        val batchId = selectedBatch.value!!.id
        actionInProgress.value = true
        scope.launch {
            rejectBatch(
                repository = repository,
                batchId = batchId,
                onRefresh = onRefresh,
                actionResult = actionResult,
                selectedBatch = selectedBatch,
                actionInProgress = actionInProgress,
            )
        }
    }
}

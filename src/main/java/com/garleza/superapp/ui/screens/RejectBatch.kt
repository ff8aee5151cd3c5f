/*
 * Rejects a batch through the repository and reports the outcome to the screen through shared
 * state, refreshing only after success.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

import com.garleza.superapp.business.BusinessApprovalBatch
import com.garleza.superapp.business.BusinessDashboardRepository

// A missing repository is reported as a failed rejection rather than crashing.
internal suspend fun rejectBatch(
    repository: BusinessDashboardRepository?,
    batchId: String,
    onRefresh: () -> Unit,
    actionResult: MutableState<String?>,
    selectedBatch: MutableState<BusinessApprovalBatch?>,
    actionInProgress: MutableState<Boolean>,
) {
    runCatching { repository!!.rejectPayoutBatch(batchId) }
        .onSuccess {
            actionResult.value = "Batch rejected"
            // No batch stays selected once it has been rejected.
            selectedBatch.value = null
            onRefresh()
        }
        .onFailure { error -> actionResult.value = "Reject failed: ${error.message}" }
    // This runs after both success and failure, releasing the flag that the caller raised.
    actionInProgress.value = false
}

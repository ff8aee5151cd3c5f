/*
 * Confirms one cash-out request through the repository and records the outcome in a message state.
 * On failure, reconcileCashOutActionAfterFailure picks one of two messages. A refresh is requested
 * either way, and the in-progress id is cleared last.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.business.BusinessCashOutRequest
import com.garleza.superapp.business.BusinessDashboardRepository

internal suspend fun confirmCashOutAction(
    repository: BusinessDashboardRepository,
    request: BusinessCashOutRequest,
    onRefresh: () -> Unit,
    actionMessage: MutableState<String?>,
    selectedUnitId: Int?,
    actionInProgressId: MutableState<String?>,
) {
    runCatching {
        repository.confirmCashOutRequest(
            request.id,
            "Cash paid to customer by assigned agent.",
        )
    }.onSuccess {
        actionMessage.value = "Cash-out confirmed and posted."
        onRefresh()
    }.onFailure { throwable ->
        actionMessage.value = reconcileCashOutActionAfterFailure(
            repository,
            selectedUnitId,
            request.id,
            "Cash-out action posted; queue refreshed.",
            "Confirm failed: ${throwable.message}",
        )
        onRefresh()
    }
    // The id is cleared only after the message is set and the refresh is requested, so the request
    // stays marked busy for the whole call.
    actionInProgressId.value = null
}

/*
 * Rejects one cash-out request when invoked as a callback. It marks that request busy by its id
 * and clears any earlier message. In a coroutine on the given scope, it calls the repository and
 * then sets either a success message or one chosen by reconcileCashOutActionAfterFailure. Finally
 * it refreshes and clears the busy id.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.business.BusinessCashOutRequest
import com.garleza.superapp.business.BusinessDashboardRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CashOutRejectLauncher(
    private val request: BusinessCashOutRequest,
    private val scope: CoroutineScope,
    private val actionInProgressId: MutableState<String?>,
    private val actionMessage: MutableState<String?>,
    private val repository: BusinessDashboardRepository,
    private val onRefresh: () -> Unit,
    private val selectedUnitId: Int?,
) : () -> Unit {
    override fun invoke() {
        // An id is stored rather than a boolean, so the state shows which request is busy.
        actionInProgressId.value = request.id
        actionMessage.value = null
        scope.launch {
            runCatching {
                repository.rejectCashOutRequest(
                    request.id,
                    "Agent cannot provide cash for this request.",
                )
            }.onSuccess {
                actionMessage.value = "Cash-out request rejected."
                onRefresh()
            }.onFailure { throwable ->
                actionMessage.value = reconcileCashOutActionAfterFailure(
                    repository,
                    selectedUnitId,
                    request.id,
                    "Cash-out request left the pending queue.",
                    "Reject failed: ${throwable.message}",
                )
                // A refresh is requested on failure as well as on success, so the queue is
                // reloaded after either outcome.
                onRefresh()
            }
            actionInProgressId.value = null
        }
    }
}

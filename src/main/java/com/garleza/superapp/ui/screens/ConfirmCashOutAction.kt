/*
 * Wraps a confirm click as a Function0 so it can be passed directly as a button's onClick.
 * Invoking it marks the request as in progress, clears the last message and then launches the
 * suspending confirm call in the given scope.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.business.BusinessCashOutRequest
import com.garleza.superapp.business.BusinessDashboardRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ConfirmCashOutAction(
    private val request: BusinessCashOutRequest,
    private val repository: BusinessDashboardRepository,
    private val onRefresh: () -> Unit,
    private val selectedUnitId: Int?,
    private val scope: CoroutineScope,
    private val actionInProgressIdState: MutableState<String?>,
    private val actionMessageState: MutableState<String?>,
) : Function0<Unit> {
    override fun invoke() {
        // Both state writes happen synchronously before launch, so the pending state is set before
        // the coroutine runs.
        actionInProgressIdState.value = request.id
        actionMessageState.value = null
        scope.launch {
            confirmCashOutAction(repository, request, onRefresh, actionMessageState, selectedUnitId, actionInProgressIdState)
        }
    }
}

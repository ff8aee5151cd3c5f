/*
 * Submits a deposit to one savings goal, using the form's current state values, and reports the
 * result through shared UI state. On success it sets a confirmation message, clears the goal
 * chosen for deposit, and reloads the goals list. On failure it stores the exception message in
 * the error state, or a fallback text if there is none.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.api.SavingsGoalView
import com.garleza.superapp.customer.CustomerDashboardRepository
import kotlinx.coroutines.CoroutineScope

internal class SavingsGoalDepositAction(
    private val repository: CustomerDashboardRepository,
    private val goal: SavingsGoalView,
    private val depositAmount: MutableState<String>,
    private val selectedWalletId: MutableState<String>,
    private val depositReference: MutableState<String>,
    private val message: MutableState<String?>,
    private val depositGoal: MutableState<SavingsGoalView?>,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val goals: MutableState<List<SavingsGoalView>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        // A goal without an id is sent as an empty string, and the amount is sent with surrounding
        // spaces removed.
        runCatching {
            // A blank reference is sent as null.
            repository.depositSavingsGoal(goal.id.orEmpty(), depositAmount.value.trim(), selectedWalletId.value, depositReference.value.trim().ifBlank { null })
        }.onSuccess {
            message.value = "Savings deposit completed."
            depositGoal.value = null
            // The goals list is reloaded only after a successful deposit, so a failure leaves it
            // unchanged.
            refreshSavingsGoals(scope, loading, error, repository, goals)
        }.onFailure {
            error.value = it.message ?: "Failed to fund savings goal."
        }
    }
}

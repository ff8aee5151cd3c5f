/*
 * Sends an edited budget to the repository and then updates the screen state according to the
 * outcome. On success it shows a confirmation, closes the edit and reloads the budgets. On failure
 * it stores the error text. While the call runs, updatingBudgetId holds the budget's id.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.api.BudgetSummaryView
import com.garleza.superapp.api.BudgetView
import com.garleza.superapp.customer.CustomerDashboardRepository
import kotlinx.coroutines.CoroutineScope

internal suspend fun budgetUpdate(
    budgetId: String,
    updatingBudgetId: MutableState<String?>,
    repository: CustomerDashboardRepository,
    editCategory: MutableState<String>,
    editLimitAmount: MutableState<String>,
    editPeriod: MutableState<String>,
    editIcon: MutableState<String>,
    selectedWalletId: MutableState<String?>,
    editActive: MutableState<Boolean>,
    message: MutableState<String?>,
    editingBudget: MutableState<BudgetView?>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    summary: MutableState<BudgetSummaryView?>,
    budgets: MutableState<List<BudgetView>>,
) {
    updatingBudgetId.value = budgetId
    runCatching {
        // Each text field is trimmed first. A blank period or icon becomes null, but a blank
        // category stays an empty string. For example, a period of "  " is sent as null, while a
        // category of "  " is sent as "".
        repository.updateBudget(
            budgetId = budgetId,
            category = editCategory.value.trim(),
            limitAmount = editLimitAmount.value.trim(),
            period = editPeriod.value.trim().ifBlank { null },
            icon = editIcon.value.trim().ifBlank { null },
            walletId = selectedWalletId.value,
            active = editActive.value,
        )
    }.onSuccess {
        message.value = "Budget updated."
        // Clearing the edited budget ends the edit before refreshBudgets reloads the summary and
        // budgets for the selected wallet.
        editingBudget.value = null
        refreshBudgets(scope, loading, error, repository, selectedWalletId, summary, budgets)
    }.onFailure {
        // Falls back to fixed text when the exception has no message.
        error.value = it.message ?: "Failed to update budget."
    }
    // This runs after either branch, so the in-progress marker is cleared whether the update
    // succeeded or failed.
    updatingBudgetId.value = null
}

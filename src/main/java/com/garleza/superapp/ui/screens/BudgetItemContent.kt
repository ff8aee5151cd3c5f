/*
 * Shows one budget's spent and remaining amounts, a progress bar and Edit and Remove buttons
 * inside the caller's column. Edit only writes into caller-owned MutableState fields, so the
 * caller's edit form picks up the values. Remove calls the repository's deleteBudget in a
 * coroutine on the given scope. On success it sets a message and calls refreshBudgets with the
 * shared loading, error, wallet, summary and budgets states; on failure it writes to error.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garleza.superapp.api.BudgetSummaryView
import com.garleza.superapp.api.BudgetView
import com.garleza.superapp.customer.CustomerDashboardRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Card body for one budget: spent and remaining amounts, a progress bar, and edit / remove actions.
@Composable
internal fun ColumnScope.BudgetItemContent(
    budget: BudgetView,
    progress: Float,
    editCategory: MutableState<String>,
    editLimitAmount: MutableState<String>,
    editPeriod: MutableState<String>,
    editIcon: MutableState<String>,
    editingBudget: MutableState<BudgetView?>,
    editActive: MutableState<Boolean>,
    updatingBudgetId: MutableState<String?>,
    scope: CoroutineScope,
    dashboardRepository: CustomerDashboardRepository,
    message: MutableState<String?>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    selectedWalletId: MutableState<String?>,
    summary: MutableState<BudgetSummaryView?>,
    budgets: MutableState<List<BudgetView>>
) {
    MetricRow("Spent", money(budget.spentAmount, budget.currency))
    MetricRow("Remaining", money(budget.remainingAmount, budget.currency))
    // remember keyed on progress keeps one lambda until the value changes. The bar reads it as a
    // fraction, so 0.25 fills a quarter of the width.
    val progressProvider = remember(progress) { { progress } }
    LinearProgressIndicator(progress = progressProvider, modifier = Modifier.fillMaxWidth())
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Copies every field into the edit form; a missing field is an empty field (and active unless it says not).
        TextButton(
            onClick = { editCategory.value = budget.category.orEmpty(); editLimitAmount.value = budget.limitAmount.orEmpty(); editPeriod.value = budget.period.orEmpty(); editIcon.value = budget.icon.orEmpty(); editingBudget.value = budget; editActive.value = budget.active != false },
            enabled = !budget.id.isNullOrBlank() && updatingBudgetId.value != budget.id
        ) { Text("Edit") }
        // Shares Edit's enabled rule: no blank id, and not the budget currently being updated.
        TextButton(
            onClick = {
                scope.launch {
                    // runCatching turns a thrown repository error into a failed Result instead of
                    // crashing the coroutine.
                    val result = runCatching { dashboardRepository.deleteBudget(budget.id.orEmpty()) }
                    // Reloading after a successful delete is what drops the removed budget from
                    // the shared list.
                    if (result.isSuccess) { message.value = "Budget removed."; refreshBudgets(scope, loading, error, dashboardRepository, selectedWalletId, summary, budgets) }
                    // An exception with a null message falls back to the fixed text.
                    result.exceptionOrNull()?.let { error.value = it.message ?: "Failed to remove budget." }
                }
            },
            enabled = !budget.id.isNullOrBlank() && updatingBudgetId.value != budget.id
        ) { Text("Remove") }
    }
}

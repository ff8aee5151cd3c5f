/*
 * Fetches the budget summary for the wallet selected at call time. The state is read on each
 * invocation, and a null id passes through unchanged.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.api.BudgetSummaryView
import com.garleza.superapp.customer.CustomerDashboardRepository

internal class LoadBudgetSummaryDeferred(
    private val repository: CustomerDashboardRepository,
    private val selectedWalletId: MutableState<String?>
) {
    suspend operator fun invoke(): BudgetSummaryView {
        return repository.getBudgetSummary(selectedWalletId.value)
    }
}

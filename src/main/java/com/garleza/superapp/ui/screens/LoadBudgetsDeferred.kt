/*
 * Lists budgets for the wallet selected when invoked. The state is read afresh on each call, and a
 * null id passes through.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.api.BudgetView
import com.garleza.superapp.customer.CustomerDashboardRepository

internal class LoadBudgetsDeferred(
    private val repository: CustomerDashboardRepository,
    private val selectedWalletId: MutableState<String?>
) {
    suspend operator fun invoke(): List<BudgetView> {
        return repository.listBudgets(selectedWalletId.value)
    }
}

/*
 * Opens one campaign's contribution history. It marks that campaign as shown, raises the loading
 * flag and clears the old list at once. It then fetches contributions with the fixed arguments 0
 * and 20 in the given scope. Finally it writes either the list or an error message back into the
 * shared states.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.api.ContributionCampaignView
import com.garleza.superapp.api.ContributionView
import com.garleza.superapp.customer.CustomerDashboardRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ContributionHistoryLauncher(
    private val campaign: ContributionCampaignView,
    private val scope: CoroutineScope,
    private val historyCampaign: MutableState<ContributionCampaignView?>,
    private val historyLoading: MutableState<Boolean>,
    private val contributionHistory: MutableState<List<ContributionView>>,
    private val dashboardRepository: CustomerDashboardRepository,
    private val error: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        historyCampaign.value = campaign
        historyLoading.value = true
        contributionHistory.value = emptyList()
        scope.launch {
            val history = runCatching {
                dashboardRepository.listMyCampaignContributions(campaign.id.orEmpty(), 0, 20)
            }
            // This is a reference check: if another campaign's history was opened meanwhile, this
            // stale result is dropped and the newer launch owns the loading flag.
            if (historyCampaign.value !== campaign) return@launch
            history.onSuccess { contributionHistory.value = it }
                .onFailure { error.value = it.message ?: "Failed to load contribution history." }
            historyLoading.value = false
        }
    }
}

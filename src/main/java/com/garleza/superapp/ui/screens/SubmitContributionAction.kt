/*
 * Submits a contribution for one campaign and updates screen state from the result. On success it
 * posts a receipt message, clears the selected campaign and reloads the campaign list. On failure
 * it stores the error text.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.api.ContributionCampaignView
import com.garleza.superapp.customer.CustomerDashboardRepository
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.submitContributionAction(
    repository: CustomerDashboardRepository,
    view: ContributionCampaignView,
    amountState: MutableState<String>,
    noteState: MutableState<String>,
    selectedWalletIdState: MutableState<String>,
    messageState: MutableState<String?>,
    selectedCampaignState: MutableState<ContributionCampaignView?>,
    scope: CoroutineScope,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    campaignsState: MutableState<List<ContributionCampaignView>>,
) {
    runCatching {
        // Amount and note are trimmed, a blank note is sent as null, and a null campaign id is
        // sent as an empty string.
        repository.contributeToCampaign(
            view.id.orEmpty(),
            amountState.value.trim(),
            noteState.value.trim().ifBlank { null },
            selectedWalletIdState.value
        )
    }.onSuccess { response ->
        messageState.value = "Contribution submitted. Receipt ${response.receiptNumber ?: "-"}"
        selectedCampaignState.value = null
        // The refresh is given the scope parameter, not the receiver scope, together with the
        // loading, error and campaign list states.
        refreshCampaigns(scope, loadingState, errorState, repository, campaignsState)
    }.onFailure { throwable ->
        errorState.value = throwable.message ?: "Failed to contribute to campaign."
    }
}

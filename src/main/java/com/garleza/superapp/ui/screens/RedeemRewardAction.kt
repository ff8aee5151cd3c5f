/*
 * Redeems the selected catalog item through the repository. On success it writes a summary
 * message, clears the selection and reloads the rewards data. On failure it sets the error text
 * instead.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.api.RewardAccountView
import com.garleza.superapp.api.RewardCatalogItemView
import com.garleza.superapp.api.RewardHistoryView
import com.garleza.superapp.customer.CustomerDashboardRepository
import kotlinx.coroutines.CoroutineScope

internal suspend fun redeemRewardAction(
    repository: CustomerDashboardRepository,
    selected: RewardCatalogItemView,
    redeemReference: MutableState<String>,
    message: MutableState<String>,
    selectedReward: MutableState<RewardCatalogItemView?>,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String>,
    account: MutableState<RewardAccountView?>,
    catalog: MutableState<List<RewardCatalogItemView>>,
    history: MutableState<List<RewardHistoryView>>
) {
    runCatching {
        // A null id is sent as an empty string. The reference is trimmed, and a blank one becomes
        // null, so "  " becomes null and " A1 " becomes "A1".
        repository.redeemReward(
            selected.id.orEmpty(),
            selected.pointsCost,
            redeemReference.value.trim().ifBlank { null }
        )
    }.onSuccess {
        // Null fields fall back to "reward" and "-".
        message.value = "Redeemed ${it.rewardName ?: "reward"}. Remaining points ${it.remainingPoints ?: "-"}."
        selectedReward.value = null
        refreshRewards(scope, loading, error, repository, account, catalog, history)
    }.onFailure {
        error.value = it.message ?: "Reward redemption failed."
    }
}

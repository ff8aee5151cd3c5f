/*
 * Fetches the rewards account, catalog and history through the repository and stores each result
 * in its own Compose state, with 20 passed to the history request.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState
import com.garleza.superapp.api.RewardAccountView
import com.garleza.superapp.api.RewardCatalogItemView
import com.garleza.superapp.api.RewardHistoryView
import com.garleza.superapp.customer.CustomerDashboardRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun CoroutineScope.loadRewardsData(
    repository: CustomerDashboardRepository,
    account: MutableState<RewardAccountView?>,
    catalog: MutableState<List<RewardCatalogItemView>>,
    history: MutableState<List<RewardHistoryView>>
) {
    // The three requests run concurrently; results are applied in a fixed order.
    val accountDeferred = async { repository.getRewardsAccount() }
    val catalogDeferred = async { repository.getRewardsCatalog() }
    val historyDeferred = async { repository.getRewardsHistory(20) }

    // Await rethrows a failed request's exception, so the states assigned after it keep their old
    // values.
    account.value = accountDeferred.await()
    catalog.value = catalogDeferred.await()
    history.value = historyDeferred.await()
}

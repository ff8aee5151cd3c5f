/*
 * Renders one group wallet's goal and member count, followed by a row with two actions. The
 * contribute action's click handler comes from selectWalletForContribution, which receives the
 * shared selection and input states. The details action marks the wallet as opened and raises the
 * loading flag. It then fetches full details in the caller's coroutine scope, passing in the same
 * detail, error and loading states.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import com.garleza.superapp.api.GroupWalletView
import com.garleza.superapp.customer.CustomerDashboardRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.GroupWalletItemContent(
    wallet: GroupWalletView,
    selectedWallet: MutableState<GroupWalletView?>,
    contributeAmount: MutableState<String>,
    contributeNote: MutableState<String>,
    scope: CoroutineScope,
    detailsWallet: MutableState<GroupWalletView?>,
    groupWalletDetails: MutableState<GroupWalletView?>,
    detailsLoading: MutableState<Boolean>,
    dashboardRepository: CustomerDashboardRepository,
    error: MutableState<String?>,
) {
    MetricRow("Goal", money(wallet.goal, wallet.currency))
    // A null member count is shown as 0.
    MetricRow("Members", wallet.members ?: "0")
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        TextButton(
            onClick = selectWalletForContribution(wallet, selectedWallet, contributeAmount, contributeNote),
            content = contributeLabel,
        )
        // Both detail states are set to this list item, and loading is raised, before the
        // coroutine launches, so they already hold these values when the fetch starts. The button
        // is disabled for a null or blank id.
        TextButton(
            onClick = {
                detailsWallet.value = wallet
                groupWalletDetails.value = wallet
                detailsLoading.value = true
                scope.launch {
                    fetchGroupWalletDetails(wallet, dashboardRepository, groupWalletDetails, error, detailsLoading)
                }
            },
            enabled = !wallet.id.isNullOrBlank(),
            content = detailsLabel,
        )
    }
}

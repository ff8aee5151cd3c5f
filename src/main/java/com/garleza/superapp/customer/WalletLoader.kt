/*
 * Fetches the primary wallet with a suspending call through the repository's api client.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.WalletView

internal suspend fun loadWallet(repository: CustomerDashboardRepository): WalletView = (repository.api).getMyPrimaryWallet()

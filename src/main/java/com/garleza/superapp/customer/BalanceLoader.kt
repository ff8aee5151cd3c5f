/*
 * Fetches the primary balance with a suspending call through the repository's api client.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.BalanceView

internal suspend fun loadBalance(repository: CustomerDashboardRepository): BalanceView = (repository.api).getMyPrimaryBalance()

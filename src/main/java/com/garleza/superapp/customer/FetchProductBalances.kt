/*
 * Returns the product balances list straight from the repository's api.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.ProductBalanceView

suspend fun CustomerDashboardRepository.fetchProductBalances(): List<ProductBalanceView> {
    return api.getProductBalances()
}

/*
 * Runs fetchProductBalances through optionalApiCall, with an empty list as its first argument.
 */
package com.garleza.superapp.customer

import com.garleza.superapp.api.ProductBalanceView

suspend fun CustomerDashboardRepository.loadProductBalances(): List<ProductBalanceView> {
    return optionalApiCall(emptyList()) { fetchProductBalances() }
}

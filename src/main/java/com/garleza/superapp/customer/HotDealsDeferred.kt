package com.garleza.superapp.customer

import com.garleza.superapp.api.ProductDealView

// Falls back to an empty list when the optional call fails.
internal suspend fun CustomerDashboardRepository.hotDealsDeferred(locale: String): List<ProductDealView> =
    optionalApiCall(emptyList()) { api.getHotDeals(locale = locale, limit = 20) }

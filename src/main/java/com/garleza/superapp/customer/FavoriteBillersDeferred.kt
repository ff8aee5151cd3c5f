package com.garleza.superapp.customer

import com.garleza.superapp.api.FavoriteBillerView

// Falls back to an empty list when the optional call fails.
internal suspend fun CustomerDashboardRepository.favoriteBillersDeferred(): List<FavoriteBillerView> =
    optionalApiCall(emptyList()) { api.getFavoriteBillers() }

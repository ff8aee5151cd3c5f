package com.garleza.superapp.customer

import com.garleza.superapp.api.BeneficiaryView

// Falls back to an empty list when the optional call fails.
internal suspend fun CustomerDashboardRepository.beneficiariesDeferred(): List<BeneficiaryView> =
    optionalApiCall(emptyList()) { api.getBeneficiaries() }

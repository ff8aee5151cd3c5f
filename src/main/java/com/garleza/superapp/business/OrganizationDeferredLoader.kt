/*
 * Runs the organization summary load through optionalValue, so the result becomes nullable.
 */
package com.garleza.superapp.business

import com.garleza.superapp.api.OrganizationSummaryView

suspend fun BusinessDashboardRepository.organizationDeferredLoader(): OrganizationSummaryView? =
    optionalValue { organizationLoader() }

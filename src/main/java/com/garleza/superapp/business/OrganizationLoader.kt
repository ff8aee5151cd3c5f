/*
 * Returns the API's getMyOrganization result directly as a non-null organization summary.
 */
package com.garleza.superapp.business

import com.garleza.superapp.api.OrganizationSummaryView

suspend fun BusinessDashboardRepository.organizationLoader(): OrganizationSummaryView {
    return api.getMyOrganization()
}

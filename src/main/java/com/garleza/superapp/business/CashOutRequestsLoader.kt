/*
 * Returns the API's cash-out request list for PENDING_AGENT_CONFIRMATION and 25 directly, with no
 * page unwrapping.
 */
package com.garleza.superapp.business

import com.garleza.superapp.api.AgentCashOutRequestView

suspend fun BusinessDashboardRepository.cashOutRequestsLoader(): List<AgentCashOutRequestView> {
    return api.listAgentCashOutRequests("PENDING_AGENT_CONFIRMATION", 25)
}

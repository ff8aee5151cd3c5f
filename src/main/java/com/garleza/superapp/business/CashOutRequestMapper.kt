/*
 * Wraps the repository's mapCashOutRequest as a plain function value from AgentCashOutRequestView
 * to BusinessCashOutRequest.
 */
package com.garleza.superapp.business

import com.garleza.superapp.api.AgentCashOutRequestView

internal class CashOutRequestMapper(private val repository: BusinessDashboardRepository) :
    (AgentCashOutRequestView) -> BusinessCashOutRequest {
    override fun invoke(item: AgentCashOutRequestView): BusinessCashOutRequest = with(repository) {
        mapCashOutRequest(item)
    }
}

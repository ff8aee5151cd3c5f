/*
 * Function object that, when invoked, passes null to the setter helpers for the customer service
 * route, the highlighted deal product id and the business service route, in that order.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class ClearServiceRoutesAction(
    private val customerServiceRouteState: MutableState<CustomerServiceRoute?>,
    private val highlightedDealProductIdState: MutableState<String?>,
    private val businessServiceRouteState: MutableState<BusinessServiceRoute?>,
) : () -> Unit {
    override fun invoke() {
        setCustomerServiceRoute(customerServiceRouteState, null)
        setHighlightedDealProductId(highlightedDealProductIdState, null)
        setBusinessServiceRoute(businessServiceRouteState, null)
    }
}

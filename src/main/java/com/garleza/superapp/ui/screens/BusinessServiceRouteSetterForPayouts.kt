/*
 * Writes the given non-null business service route into the shared nullable state. A call can
 * replace the current route but cannot reset it to null.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class BusinessServiceRouteSetterForPayouts(
    private val businessServiceRouteState: MutableState<BusinessServiceRoute?>,
) : (BusinessServiceRoute) -> Unit {
    override fun invoke(route: BusinessServiceRoute) {
        businessServiceRouteState.value = route
    }
}

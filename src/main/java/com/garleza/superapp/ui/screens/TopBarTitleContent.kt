/*
 * Composable title that picks its text from the selected tab and, for the pay and services tabs,
 * from their route states, choosing business or customer strings by isBusinessApp. The states are
 * read during composition, so the title recomposes when any of them change.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.garleza.superapp.R

internal class TopBarTitleContent(
    private val isBusinessApp: Boolean,
    private val selectedTabState: MutableState<AppTab>,
    private val payRouteState: MutableState<PayRoute>,
    private val businessServiceRouteState: MutableState<BusinessServiceRoute?>,
    private val customerServiceRouteState: MutableState<CustomerServiceRoute?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = when (selectedTabState.value) {
                AppTab.HOME -> if (isBusinessApp) stringResource(R.string.tab_biz_dashboard) else stringResource(R.string.app_name)
                // Only the customer pay title follows the current pay route. The business app
                // always shows the fixed PAY business label.
                AppTab.PAY -> if (isBusinessApp) stringResource(AppTab.PAY.businessLabelRes) else stringResource(payRouteState.value.titleRes)
                AppTab.WALLET -> stringResource(if (isBusinessApp) AppTab.WALLET.businessLabelRes else AppTab.WALLET.labelRes)
                AppTab.ACTIVITY -> stringResource(if (isBusinessApp) AppTab.ACTIVITY.businessLabelRes else AppTab.ACTIVITY.labelRes)
                // PROFILE uses labelRes in both the business and customer apps.
                AppTab.PROFILE -> stringResource(AppTab.PROFILE.labelRes)
                // A null route falls back to the SERVICES label. For example, a business app with
                // no business route shows labelRes, while a set route shows its title string
                // directly, with no resource lookup.
                AppTab.SERVICES -> if (isBusinessApp) businessServiceRouteState.value?.title ?: stringResource(AppTab.SERVICES.labelRes) else customerServiceRouteState.value?.title ?: stringResource(AppTab.SERVICES.labelRes)
            },
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/*
 * Enumerates the app tabs, each holding a label resource and a business label resource.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.R

internal enum class AppTab(
    val labelRes: Int,
    val businessLabelRes: Int = labelRes,
) {
    HOME(R.string.tab_home, R.string.tab_biz_dashboard),
    PAY(R.string.tab_pay, R.string.tab_biz_operations),
    WALLET(R.string.tab_wallets, R.string.tab_biz_float),
    ACTIVITY(R.string.tab_activity, R.string.tab_biz_transactions),
    /**
     * With no second resource given, businessLabelRes falls back to labelRes here and for
     * SERVICES.
     */
    PROFILE(R.string.tab_profile),
    SERVICES(R.string.tab_services)
}

/*
 * Constant target names for telemetry events: tabs and tab switches, logout, refresh, mini-app
 * opens, and hot deal impressions and clicks.
 */
package com.garleza.superapp.ui.screens

internal object AppTelemetryTarget {
    const val TAB = "tab"
    const val TAB_SWITCH = "tab_switch"
    const val LOGOUT = "logout"
    const val REFRESH = "refresh"
    const val MINI_APP_OPEN = "mini_app_open"
    const val HOT_DEAL_IMPRESSION = "hot_deal_impression"
    const val HOT_DEAL_CLICK = "hot_deal_click"
}

package com.garleza.superapp.ui.screens

/**
 * Private to this file. Unlike DateRangeFilter, these labels are fixed English text.
 */
private enum class DealsCatalogTab(val label: String) {
    DEALS("Deals"),
    AIRTIME("Airtime"),
    DATA("Data"),
    TALKTIME_SMS("Talktime & SMS"),
    ALL("All")
}

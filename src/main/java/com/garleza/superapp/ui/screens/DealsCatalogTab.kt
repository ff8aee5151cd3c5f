package com.garleza.superapp.ui.screens

/**
 * Unlike DateRangeFilter, these labels are fixed English text.
 */
internal enum class DealsCatalogTab(val label: String) {
    DEALS("Deals"),
    AIRTIME("Airtime"),
    DATA("Data"),
    TALKTIME_SMS("Talktime & SMS"),
    ALL("All")
}

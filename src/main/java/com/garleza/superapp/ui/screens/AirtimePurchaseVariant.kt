package com.garleza.superapp.ui.screens

import com.garleza.superapp.R

/**
 * Renaming a constant leaves its purchaseType string value unchanged.
 */
private enum class AirtimePurchaseVariant(val labelRes: Int, val purchaseType: String) {
    AIRTIME(R.string.payment_airtime_tab_airtime, "AIRTIME"),
    DATA(R.string.payment_airtime_tab_data, "DATA"),
    NO_FRILLS(R.string.payment_airtime_tab_no_frills, "NO_FRILLS"),
}

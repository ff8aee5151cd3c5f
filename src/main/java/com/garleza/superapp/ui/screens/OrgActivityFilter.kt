/*
 * Activity filter choices, ALL plus five transaction kinds, each carrying a label resource.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.R

internal enum class OrgActivityFilter(@get:androidx.annotation.StringRes val labelRes: Int) {
    ALL(R.string.org_activity_filter_all),
    COLLECTION(R.string.org_activity_filter_collection),
    PAYOUT(R.string.org_activity_filter_payout),
    SETTLEMENT(R.string.org_activity_filter_settlement),
    FLOAT(R.string.org_activity_filter_float),
    FEE(R.string.org_activity_filter_fee),
}

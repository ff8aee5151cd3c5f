/*
 * Four activity date-range choices, each labelled by an Android string resource ID rather than
 * literal text.
 */
package com.garleza.superapp.ui.screens

import androidx.annotation.StringRes
import com.garleza.superapp.R

internal enum class DateRangeFilter(@StringRes val labelRes: Int) {
    ALL(R.string.activity_date_all),
    TODAY(R.string.activity_date_today),
    THIS_WEEK(R.string.activity_date_this_week),
    THIS_MONTH(R.string.activity_date_this_month)
}

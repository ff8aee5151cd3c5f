/*
 * Lists the activity filter choices; each entry holds only the Android string resource id of its
 * label.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.R

enum class ActivityFilter(val labelRes: Int) {
    ALL(R.string.activity_filter_all),
    TRANSFER(R.string.activity_filter_transfer),
    BILL(R.string.activity_filter_bill),
    AIRTIME(R.string.activity_filter_airtime),
    QR(R.string.activity_filter_qr),
    WITHDRAW(R.string.activity_filter_withdraw),
}

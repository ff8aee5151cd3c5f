/*
 * Recipient choice, self or other, each with its label's string resource id.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.R

internal enum class AirtimeRecipientMode(val labelRes: Int) {
    SELF(R.string.payment_airtime_for_me),
    OTHER(R.string.payment_airtime_for_other),
}

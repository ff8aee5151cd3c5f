/*
 * Turns a tapped favourite biller into payment prefill, then switches the pay route to PAY_BILL;
 * the prefill state is written before the route state changes.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garleza.superapp.R
import com.garleza.superapp.api.FavoriteBillerView

internal class FavoriteBillerPrefillAction(
    private val context: Context,
    private val payPrefillState: MutableState<PaymentFlowPrefill>,
    private val payRouteState: MutableState<PayRoute>,
) : (FavoriteBillerView) -> Unit {
    override fun invoke(biller: FavoriteBillerView) {
        setPayPrefill(
            payPrefillState,
            PaymentFlowPrefill(
                recipient = biller.accountNumber,
                amount = biller.lastPaymentAmount,
                billerCode = firstNonBlank(biller.billerCode, biller.id),
                billerName = firstNonBlank(biller.billerName, biller.billerCode, context.getString(R.string.payment_general_biller)),
            ),
        )
        setPayRoute(payRouteState, PayRoute.PAY_BILL)
    }
}

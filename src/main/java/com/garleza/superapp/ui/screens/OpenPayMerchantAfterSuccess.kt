/*
 * Callback that moves from a transaction success page to merchant payment. It prefills the pay
 * flow with a saved favorite's recipient and a fixed tip reference, selects the merchant route on
 * the Pay tab, and then sets both success-page states to null.
 */
package com.garleza.superapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garleza.superapp.R
import com.garleza.superapp.preferences.PaymentFavoritePreferenceItem

internal class OpenPayMerchantAfterSuccess(
    private val favorite: PaymentFavoritePreferenceItem,
    private val context: Context,
    private val payPrefillState: MutableState<PaymentFlowPrefill>,
    private val payRouteState: MutableState<PayRoute>,
    private val selectedTabState: MutableState<AppTab>,
    private val transactionSuccessPageState: MutableState<TransactionSuccessPageState?>,
    private val transactionSuccessMessageState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The reference text is read from resources on every call, so it follows the context's
        // current configuration rather than a value fixed when the object was built.
        payPrefillState.value = PaymentFlowPrefill(
            recipient = favorite.recipient,
            reference = context.getString(R.string.transaction_success_tip_reference),
        )
        payRouteState.value = PayRoute.PAY_MERCHANT
        selectedTabState.value = AppTab.PAY
        transactionSuccessPageState.value = null
        transactionSuccessMessageState.value = null
    }
}

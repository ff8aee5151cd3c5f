/*
 * Shows the submit button's label inside a Row, in white semibold text. The text depends on the
 * submitting flag and the purchase variant.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import com.garleza.superapp.R

@Composable
internal fun RowScope.AirtimeSubmitLabel(
    isSubmitting: Boolean,
    selectedVariant: AirtimePurchaseVariant,
) {
    Text(
        text = when {
            isSubmitting -> stringResource(R.string.action_processing)
            selectedVariant == AirtimePurchaseVariant.AIRTIME -> stringResource(R.string.payment_flow_buy_airtime_cta)
            selectedVariant == AirtimePurchaseVariant.DATA -> stringResource(R.string.payment_airtime_buy_data_cta)
            else -> stringResource(R.string.payment_airtime_buy_no_frills_cta)
        },
        color = Color.White,
        fontWeight = FontWeight.SemiBold,
    )
}

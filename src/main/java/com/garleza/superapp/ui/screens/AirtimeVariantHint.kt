/*
 * Shows a one-line hint for the selected purchase variant. DATA gets the chosen bundle's name or a
 * bundle-required notice, NO_FRILLS gets a fixed note, and any other variant shows nothing.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.garleza.superapp.R

@Composable
internal fun AirtimeVariantHint(
    selectedVariant: AirtimePurchaseVariant,
    selectedBundle: AirtimeBundleOption?,
) {
    when (selectedVariant) {
        AirtimePurchaseVariant.DATA -> {
            // A null bundle means none has been picked yet, so the required message is shown
            // instead.
            if (selectedBundle != null) {
                Text(
                    text = stringResource(R.string.payment_airtime_bundle_selected_hint, selectedBundle.bundleName),
                )
            } else {
                Text(text = stringResource(R.string.payment_airtime_bundle_required))
            }
        }
        AirtimePurchaseVariant.NO_FRILLS -> {
            Text(text = stringResource(R.string.payment_airtime_no_frills_hint))
        }
        else -> Unit
    }
}

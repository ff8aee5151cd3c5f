/*
 * Handles amount edits by storing the new text and, for the DATA variant, clearing the bundle
 * code, since BundleSelectClick set the amount from that bundle's price.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

internal class AmountChangeHandler(
    private val selectedVariant: AirtimePurchaseVariant,
    private val amount: MutableState<String>,
    private val selectedBundleCode: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(next: String) {
        amount.value = next
        if (selectedVariant == AirtimePurchaseVariant.DATA) {
            selectedBundleCode.value = ""
        }
    }
}

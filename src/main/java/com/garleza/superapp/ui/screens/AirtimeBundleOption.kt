/*
 * Holds one bundle's codes and display text; price stays a String, while note and promo are
 * optional.
 */
package com.garleza.superapp.ui.screens

internal data class AirtimeBundleOption(
    val code: String,
    val providerCode: String,
    val bundleName: String,
    val dataLabel: String,
    val price: String,
    val validityLabel: String,
    val note: String? = null,
    val promoLabel: String? = null,
)

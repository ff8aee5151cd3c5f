/*
 * Lists the three customer wallet guide steps in declaration order.
 */
package com.garleza.superapp.ui.screens

internal enum class CustomerWalletGuideStep {
    HERO,
    ACTIONS,
    TRACKING
}

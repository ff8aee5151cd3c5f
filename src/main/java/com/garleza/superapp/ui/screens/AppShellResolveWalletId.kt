/*
 * Picks a wallet identifier from a dashboard: primary chip's id, else first chip's id, else wallet
 * id, else account number, else null.
 */
package com.garleza.superapp.ui.screens

import com.garleza.superapp.customer.CustomerDashboard

internal val AppShellResolveWalletId: Function1<CustomerDashboard?, String?> = { currentDashboard: CustomerDashboard? ->
    (currentDashboard?.walletChips?.let { chips -> chips.firstOrNull { c -> c.isPrimary }?.walletId } ?: currentDashboard?.walletChips?.firstOrNull()?.walletId)
        ?: currentDashboard?.wallet?.id
        ?: currentDashboard?.wallet?.accountNumber
}

/*
 * String callback that forwards a chosen wallet id to onSelectWallet. It also passes the
 * selected-wallet and dashboard state holders and the transaction loader, and keeps no selection
 * logic of its own.
 */
package com.garleza.superapp.ui.screens

import androidx.compose.runtime.MutableState

import com.garleza.superapp.customer.CustomerDashboard

internal class SelectWalletHandler(
    private val selectedWalletIdState: MutableState<String?>,
    private val dashboardState: MutableState<CustomerDashboard?>,
    private val loadWalletTransactions: (CustomerDashboard, String) -> Unit,
) : (String) -> Unit {
    override fun invoke(walletId: String) {
        onSelectWallet(selectedWalletIdState, dashboardState, loadWalletTransactions, walletId)
    }
}

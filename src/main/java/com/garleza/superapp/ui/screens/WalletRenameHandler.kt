/*
 * Renames a wallet only on the device. The trimmed nickname is stored in private shared
 * preferences, a success notice is shown, the action sheet closes, and a dashboard refresh is
 * requested for the wallets surface.
 */
package com.garleza.superapp.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garleza.superapp.R
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.analytics.TelemetrySurface

import kotlinx.coroutines.CoroutineScope

internal class WalletRenameHandler(
    private val context: Context,
    private val walletId: String,
    private val notice: MutableState<String?>,
    private val activeWalletAction: MutableState<WalletActionSheet?>,
    private val analyticsTracker: AnalyticsTracker,
    private val scope: CoroutineScope,
    private val loadDashboard: suspend (TelemetrySurface, String?, String?) -> Unit
) : (String) -> Unit {
    override fun invoke(newName: String) {
        val prefs = context.getSharedPreferences("emali2_wallet_nicknames", Context.MODE_PRIVATE)
        // The key combines a fixed prefix with walletId, so each wallet has one nickname entry and
        // renaming it again overwrites that entry. apply writes to disk asynchronously without
        // blocking the caller.
        prefs.edit().putString("wallet_nickname_$walletId", newName.trim()).apply()
        notice.value = context.getString(R.string.wallet_rename_success)
        activeWalletAction.value = null
        // Refresh the dashboard so it reflects the new name
        requestRefresh(
            analyticsTracker = analyticsTracker,
            scope = scope,
            loadDashboard = loadDashboard,
            surface = TelemetrySurface.WALLETS,
            reason = "wallet_renamed"
        )
    }
}

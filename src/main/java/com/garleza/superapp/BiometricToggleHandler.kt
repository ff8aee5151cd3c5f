/*
 * Turns the biometric unlock setting on or off and reports why it could not be changed. It writes
 * the choice to the security store, then calls refreshSecuritySettings with the same shared state
 * holders that the other security handlers pass.
 */
package com.garleza.superapp

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garleza.superapp.auth.Biometrics
import com.garleza.superapp.auth.RememberedCustomerAccount
import com.garleza.superapp.security.AppSecuritySettings
import com.garleza.superapp.security.AppSecurityStore

internal class BiometricToggleHandler(
    private val context: Context,
    private val biometricsUnavailable: String,
    private val securityStore: AppSecurityStore,
    private val securitySettings: MutableState<AppSecuritySettings>,
    private val lastUserInteractionAt: MutableState<Long>,
    private val appUnlocked: MutableState<Boolean>,
    private val unlockError: MutableState<String?>,
    private val isLoggedIn: MutableState<Boolean>,
    private val activity: MainActivity,
    private val rememberedCustomer: MutableState<RememberedCustomerAccount?>,
    private val customerLoginRoute: MutableState<MainActivity.CustomerLoginRoute>,
) : (Boolean) -> String? {
    override fun invoke(enabled: Boolean): String? {
        // The device check runs only when enabling, so a request to disable always goes ahead. If
        // the check fails, nothing is stored and the unavailable message is returned.
        if (enabled && !Biometrics.canAuthenticateForUnlock(context)) {
            return biometricsUnavailable
        }
        // The store is written before the refresh is called with it, so the refresh runs against
        // the already-updated flag.
        securityStore.setBiometricUnlockEnabled(enabled)
        refreshSecuritySettings(
            securityStore,
            securitySettings,
            lastUserInteractionAt,
            appUnlocked,
            unlockError,
            isLoggedIn,
            activity,
            rememberedCustomer,
            customerLoginRoute,
        )
        return null
    }
}

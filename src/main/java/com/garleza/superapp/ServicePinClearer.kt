/*
 * Removes the stored service PIN and then brings the shared security state back in line. It calls
 * refreshSecuritySettings with the store and all held state, then marks the app as unlocked. This
 * class is private to the file.
 */
package com.garleza.superapp

import androidx.compose.runtime.MutableState

import com.garleza.superapp.auth.RememberedCustomerAccount
import com.garleza.superapp.security.AppSecuritySettings
import com.garleza.superapp.security.AppSecurityStore

private class ServicePinClearer(
    private val securityStore: AppSecurityStore,
    private val securitySettings: MutableState<AppSecuritySettings>,
    private val lastUserInteractionAt: MutableState<Long>,
    private val appUnlocked: MutableState<Boolean>,
    private val unlockError: MutableState<String?>,
    private val isLoggedIn: MutableState<Boolean>,
    private val activity: MainActivity,
    private val rememberedCustomer: MutableState<RememberedCustomerAccount?>,
    private val customerLoginRoute: MutableState<MainActivity.CustomerLoginRoute>,
) : () -> Unit {
    override fun invoke() {
        securityStore.clearServicePin()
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
        // This runs after the refresh, so the unlock values it writes to lastUserInteractionAt,
        // appUnlocked and unlockError are the last ones set by this call.
        markAppUnlocked(lastUserInteractionAt, appUnlocked, unlockError)
    }
}

/*
 * Saves a new service PIN and refreshes the shared security state in one guarded step. It turns
 * any thrown exception into its message for the caller. The state holders are passed straight
 * through to refreshSecuritySettings, the same way the biometric and PIN-clearing handlers pass
 * them.
 */
package com.garleza.superapp

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.MutableState

import com.garleza.superapp.auth.RememberedCustomerAccount
import com.garleza.superapp.security.AppSecuritySettings
import com.garleza.superapp.security.AppSecurityStore

internal class ServicePinSaver(
    private val scope: BoxScope,
    private val securityStore: AppSecurityStore,
    private val securitySettings: MutableState<AppSecuritySettings>,
    private val lastUserInteractionAt: MutableState<Long>,
    private val appUnlocked: MutableState<Boolean>,
    private val unlockError: MutableState<String?>,
    private val isLoggedIn: MutableState<Boolean>,
    private val activity: MainActivity,
    private val rememberedCustomer: MutableState<RememberedCustomerAccount?>,
    private val customerLoginRoute: MutableState<MainActivity.CustomerLoginRoute>,
) : (String) -> String? {
    // Returns the failure message, or null when the PIN was saved.
    override fun invoke(pin: String): String? = runCatching {
        // runCatching wraps both the save and the refresh. If the save throws, the refresh never
        // runs and the settings state is left as it was.
        securityStore.saveServicePin(pin)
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
    }.exceptionOrNull()?.message
}

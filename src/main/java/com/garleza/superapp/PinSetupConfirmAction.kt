package com.garleza.superapp

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.MutableState
import com.garleza.superapp.auth.Biometrics
import com.garleza.superapp.auth.RememberedCustomerAccount
import com.garleza.superapp.security.AppSecuritySettings
import com.garleza.superapp.security.AppSecurityStore

/**
 * Two-step create + confirm of the service PIN: the first entry is remembered,
 * the second must match it. On a match the PIN is saved, the security settings
 * are refreshed and the app is unlocked. On success with biometrics available,
 * the `showBiometricOptIn` dialog is triggered; on a mismatch or failure
 * `pinSetupError` is set and `pendingCustomerPin` is cleared so the retry
 * starts from a clean create phase.
 */
internal class PinSetupConfirmAction(
    private val customerPinSetupMismatch: String,
    private val boxScope: BoxScope,
    private val context: Context,
    private val pinSetupError: MutableState<String?>,
    private val pendingCustomerPin: MutableState<String?>,
    private val pinSetupBusy: MutableState<Boolean>,
    private val securityStore: AppSecurityStore,
    private val securitySettings: MutableState<AppSecuritySettings>,
    private val lastUserInteractionAt: MutableState<Long>,
    private val appUnlocked: MutableState<Boolean>,
    private val unlockError: MutableState<String?>,
    private val isLoggedInState: MutableState<Boolean>,
    private val activity: MainActivity,
    private val rememberedCustomer: MutableState<RememberedCustomerAccount?>,
    private val customerLoginRoute: MutableState<MainActivity.CustomerLoginRoute>,
    private val showBiometricOptIn: MutableState<Boolean>,
) : (String) -> Unit {
    /**
     * pendingCustomerPin acts as the phase flag. Null means this entry is the first PIN, and
     * non-null means it is the confirmation.
     */
    override fun invoke(pin: String) {
        // Clears any error from the previous attempt on every entry, including the first entry of
        // a new create phase.
        pinSetupError.value = null
        // Two-step create + confirm.
        if (pendingCustomerPin.value == null) {
            // Create phase: remember the first entry and wait for the confirmation.
            pendingCustomerPin.value = pin
        } else if (pendingCustomerPin.value != pin) {
            // Confirm mismatch: go back to the create step and say so.
            pendingCustomerPin.value = null
            pinSetupError.value = customerPinSetupMismatch
        } else {
            // Busy is raised before the store call, and runCatching keeps a thrown exception from
            // skipping the reset to false below.
            pinSetupBusy.value = true
            val error =
                runCatching {
                    // Saved first, so if saving throws, the refresh, unlock and route change never
                    // run.
                    securityStore.saveServicePin(pin)
                    refreshSecuritySettings(
                        securityStore = securityStore,
                        securitySettings = securitySettings,
                        lastUserInteractionAt = lastUserInteractionAt,
                        appUnlocked = appUnlocked,
                        unlockError = unlockError,
                        isLoggedInState = isLoggedInState,
                        activity = activity,
                        rememberedCustomer = rememberedCustomer,
                        customerLoginRoute = customerLoginRoute,
                    )
                    markAppUnlocked(lastUserInteractionAt, appUnlocked, unlockError)
                    // Resolved after the refresh so the route is chosen from settings that already
                    // include the new PIN.
                    customerLoginRoute.value = resolveCustomerLoginRoute(activity, rememberedCustomer, securitySettings)
                }.exceptionOrNull()
            pinSetupBusy.value = false
            if (error != null) {
                // Clear the pending step so a retry starts from the create phase.
                pendingCustomerPin.value = null
                pinSetupError.value = error.message ?: error.toString()
            } else {
                // Drops the confirmed PIN from UI state so a later entry starts a fresh create
                // phase.
                pendingCustomerPin.value = null
                pinSetupError.value = null
                // Offer biometric opt-in only if the device supports biometrics.
                if (Biometrics.canAuthenticateForUnlock(context)) {
                    showBiometricOptIn.value = true
                }
            }
        }
    }
}

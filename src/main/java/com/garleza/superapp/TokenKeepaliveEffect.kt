/*
 * Keeps the signed-in session's access token fresh, as a suspending task that does nothing unless
 * a login is active. It loops while logged in, sleeping until the repository's refresh window,
 * clamped to between 30 seconds and 4 minutes, then asks the repository for a fresh token. An
 * expired session clears local session data and passes all the auth and UI state to
 * transitionToSignedOut, which ends the loop. Any other failure is only logged, and the loop tries
 * again on its next pass.
 */
package com.garleza.superapp

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import com.garleza.shared.miniapps.MiniAppManifest
import com.garleza.superapp.auth.RememberedCustomerAccount
import com.garleza.superapp.auth.RememberedCustomerStore
import com.garleza.superapp.auth.SessionExpiredException
import com.garleza.superapp.preferences.CustomerResumeStateStore
import com.garleza.superapp.preferences.OrganizationScopeStore
import com.garleza.superapp.security.AppSecuritySettings
import com.garleza.superapp.ui.screens.CustomerAppResumeState
import kotlinx.coroutines.delay

/**
 * Holds no state of its own; every MutableState and store is passed through so that a session
 * expiry can reset them all in one call.
 */
internal class TokenKeepaliveEffect(
    private val activity: MainActivity,
    private val isLoggedInState: MutableState<Boolean>,
    private val context: Context,
    private val organizationScopeStore: OrganizationScopeStore,
    private val customerResumeStateStore: CustomerResumeStateStore,
    private val authRoute: MutableState<MainActivity.AuthRoute>,
    private val registrationDone: MutableState<MainActivity.RegistrationDone?>,
    private val activeMiniApp: MutableState<MiniAppManifest?>,
    private val appUnlocked: MutableState<Boolean>,
    private val unlockError: MutableState<String?>,
    private val pendingSensitiveAction: MutableState<PendingSensitiveAction?>,
    private val stepUpBusy: MutableState<Boolean>,
    private val stepUpError: MutableState<String?>,
    private val pinSetupBusy: MutableState<Boolean>,
    private val pinSetupError: MutableState<String?>,
    private val pendingCustomerPin: MutableState<String?>,
    private val showBiometricOptIn: MutableState<Boolean>,
    private val customerResumeState: MutableState<CustomerAppResumeState?>,
    private val rememberedCustomer: MutableState<RememberedCustomerAccount?>,
    private val securitySettings: MutableState<AppSecuritySettings>,
    private val customerLoginRoute: MutableState<MainActivity.CustomerLoginRoute>,
    private val rememberedCustomerStateStore: RememberedCustomerStore,
    private val errorState: MutableState<String?>,
) : suspend () -> Unit {
  override suspend operator fun invoke() {
    if (!isLoggedInState.value) {
        return
    }
    // The flag is re-read only after each wait and refresh, so a sign-out made elsewhere during a
    // wait still lets that pass's refresh run before the loop ends.
    while (
        isLoggedInState.value
    ) {
        // Examples of the clamp: a window 10 seconds away still waits 30 seconds, one 10 minutes
        // away waits 4 minutes, and a negative value waits 30 seconds.
        val refreshIn = activity.repo.millisUntilRefreshWindow()
        // Wait until the refresh window, but between 30 seconds and 4 minutes.
        delay(refreshIn.coerceIn(30_000L, 240_000L))
        try {
            // The result is discarded; this loop only cares whether the call throws.
            activity.repo.freshAccessToken()
        } catch (error: Throwable) {
            // Only SessionExpiredException ends the session; any other error is logged, and the
            // loop waits and retries.
            when (error) {
                is SessionExpiredException -> {
                    // Local session data is cleared before the state transition, so the signed-out
                    // screens start without a session.
                    activity.repo.clearLocalSession()
                    // The current customer is kept as remembered (preserveRememberedCustomer =
                    // true) so they can sign back in.
                    transitionToSignedOut(
                    context = context,
                    organizationScopeStore = organizationScopeStore,
                    customerResumeStateStore = customerResumeStateStore,
                    isLoggedInState = isLoggedInState,
                    authRoute = authRoute,
                    registrationDone = registrationDone,
                    activeMiniApp = activeMiniApp,
                    appUnlocked = appUnlocked,
                    unlockError = unlockError,
                    pendingSensitiveAction = pendingSensitiveAction,
                    stepUpBusy = stepUpBusy,
                    stepUpError = stepUpError,
                    pinSetupBusy = pinSetupBusy,
                    pinSetupError = pinSetupError,
                    pendingCustomerPin = pendingCustomerPin,
                    showBiometricOptIn = showBiometricOptIn,
                    customerResumeState = customerResumeState,
                    activity = activity,
                    rememberedCustomer = rememberedCustomer,
                    securitySettings = securitySettings,
                    customerLoginRoute = customerLoginRoute,
                    rememberedCustomerStateStore = rememberedCustomerStateStore,
                    errorState = errorState,
                    preserveRememberedCustomer = true,
                )
                    // Returning here ends the keepalive at once instead of waiting on the loop
                    // condition.
                    return
                }
                else -> Log.w("MainActivity", "Foreground token keepalive refresh failed", error)
            }
        }
    }
  }
}

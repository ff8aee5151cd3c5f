/*
 * Signs the customer out after a PIN reset. An instance is a no-argument callback built from the
 * activity's stores and Compose state holders. Its one call runs four steps in a fixed order: it
 * clears the service PIN in AppSecurityStore, refreshes the security state holders, logs the
 * repository out, and calls transitionToSignedOut to reset the shared session state with the reset
 * notice. invoke itself launches no coroutine and sets no busy flag, so every step starts on the
 * caller's thread.
 */
package com.garleza.superapp

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garleza.shared.miniapps.MiniAppManifest
import com.garleza.superapp.auth.RememberedCustomerAccount
import com.garleza.superapp.auth.RememberedCustomerStore
import com.garleza.superapp.preferences.CustomerResumeStateStore
import com.garleza.superapp.preferences.OrganizationScopeStore
import com.garleza.superapp.security.AppSecuritySettings
import com.garleza.superapp.security.AppSecurityStore
import com.garleza.superapp.ui.screens.CustomerAppResumeState

/**
 * Implementing () -> Unit lets an instance be passed to any parameter typed as a no-argument
 * callback and run as signOut(). Each MutableState here is a reference handed in by the caller,
 * not a copy. Writes made through the helpers therefore show up in any Compose UI that reads those
 * same holders.
 */
internal class PinResetSignOut(
    private val securityStore: AppSecurityStore,
    private val activity: MainActivity,
    private val customerPinResetNotice: String,
    private val securitySettings: MutableState<AppSecuritySettings>,
    private val lastUserInteractionAt: MutableState<Long>,
    private val appUnlocked: MutableState<Boolean>,
    private val unlockError: MutableState<String?>,
    private val isLoggedInState: MutableState<Boolean>,
    private val rememberedCustomer: MutableState<RememberedCustomerAccount?>,
    private val customerLoginRoute: MutableState<MainActivity.CustomerLoginRoute>,
    private val context: Context,
    private val organizationScopeStore: OrganizationScopeStore,
    private val customerResumeStateStore: CustomerResumeStateStore,
    private val authRoute: MutableState<MainActivity.AuthRoute>,
    private val registrationDone: MutableState<MainActivity.RegistrationDone?>,
    private val activeMiniApp: MutableState<MiniAppManifest?>,
    private val pendingSensitiveAction: MutableState<PendingSensitiveAction?>,
    private val stepUpBusy: MutableState<Boolean>,
    private val stepUpError: MutableState<String?>,
    private val pinSetupBusy: MutableState<Boolean>,
    private val pinSetupError: MutableState<String?>,
    private val pendingCustomerPin: MutableState<String?>,
    private val showBiometricOptIn: MutableState<Boolean>,
    private val customerResumeState: MutableState<CustomerAppResumeState?>,
    private val rememberedCustomerStateStore: RememberedCustomerStore,
    private val errorState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The service PIN is cleared before refreshSecuritySettings runs, so anything the refresh
        // reads from securityStore already lacks it.
        securityStore.clearServicePin()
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
        // The repository is logged out only after the local PIN and security state have been
        // updated. It happens before the signed-out transition, so the transition starts only once
        // logout() has returned.
        activity.repo.logout()
        // customerPinResetNotice is passed as the notice, and the remembered customer is kept. No
        // showCustomerLoginChoices call follows, so the login route is whatever
        // transitionToSignedOut leaves.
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
            notice = customerPinResetNotice,
        )
    }
}

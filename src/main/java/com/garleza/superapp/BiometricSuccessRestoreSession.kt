/*
 * Runs the customer session restore as a no-argument callback, meant to follow a passed biometric
 * check. The constructor only stores references: each MutableState holder is the same object the
 * UI and other callers share, so SessionRestorer reads and writes their current values when it
 * runs, not values taken at construction. RememberedBiometricUnlockAction builds a new one per
 * unlock attempt, after it has cleared unlockError and errorState and set unlockBusy to true, and
 * passes it to Biometrics.authenticateForUnlock. The plain strings errCustomerSessionRestoreFailed
 * and coreBaseUrl are fixed for the life of the object.
 */
package com.garleza.superapp

import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope
import com.garleza.shared.miniapps.MiniAppManifest
import com.garleza.superapp.auth.RememberedCustomerAccount
import com.garleza.superapp.auth.RememberedCustomerStore
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.preferences.CustomerResumeStateStore
import com.garleza.superapp.preferences.OrganizationScopeStore
import com.garleza.superapp.security.AppSecuritySettings
import com.garleza.superapp.security.AppSecurityStore
import com.garleza.superapp.ui.screens.CustomerAppResumeState
import android.content.Context
import kotlinx.coroutines.launch

/** Restores customer session after local biometric gate. */
internal class BiometricSuccessRestoreSession(
    private val activity: MainActivity,
    private val errCustomerSessionRestoreFailed: String,
    private val coreBaseUrl: String,
    private val customerResumeStateStore: CustomerResumeStateStore,
    private val uiPreferencesStore: AppUiPreferencesStore,
    private val errorState: MutableState<String?>,
    private val isLoggedInState: MutableState<Boolean>,
    private val customerResumeState: MutableState<CustomerAppResumeState?>,
    private val cachedProfileImageDataUri: MutableState<String?>,
    private val cachedProfileImageUrl: MutableState<String?>,
    private val rememberedCustomerStateStore: RememberedCustomerStore,
    private val rememberedCustomer: MutableState<RememberedCustomerAccount?>,
    private val securitySettings: MutableState<AppSecuritySettings>,
    private val customerLoginRoute: MutableState<MainActivity.CustomerLoginRoute>,
    private val securityStore: AppSecurityStore,
    private val lastUserInteractionAt: MutableState<Long>,
    private val appUnlocked: MutableState<Boolean>,
    private val unlockError: MutableState<String?>,
    private val pinSetupBusy: MutableState<Boolean>,
    private val pinSetupError: MutableState<String?>,
    private val pendingCustomerPin: MutableState<String?>,
    private val showBiometricOptIn: MutableState<Boolean>,
    private val context: Context,
    private val organizationScopeStore: OrganizationScopeStore,
    private val authRoute: MutableState<MainActivity.AuthRoute>,
    private val registrationDone: MutableState<MainActivity.RegistrationDone?>,
    private val activeMiniApp: MutableState<MiniAppManifest?>,
    private val pendingSensitiveAction: MutableState<PendingSensitiveAction?>,
    private val stepUpBusy: MutableState<Boolean>,
    private val stepUpError: MutableState<String?>,
    private val unlockBusy: MutableState<Boolean>,
) : () -> Unit {
    // lifecycleScope launches on the main dispatcher, so restore starts on the main thread and may
    // run inline up to its first suspension when invoke itself is called there. The Job returned
    // by launch is discarded, so a caller cannot await or cancel this restore. Each call builds a
    // new SessionRestorer from the same stored references. Two calls therefore run two independent
    // restores that write the same state holders, and nothing here waits for or cancels an earlier
    // one.
    override fun invoke() {
        // lifecycleScope cancels the coroutine when the activity is destroyed, so a restore still
        // running then stops partway. invoke returns at once, and results appear only through the
        // shared MutableState holders passed in. Every field is forwarded by name, so a new
        // SessionRestorer parameter must also be added here and in
        // RememberedBiometricUnlockAction.
        activity.lifecycleScope.launch(
            block = { SessionRestorer(
                activity = activity,
                errCustomerSessionRestoreFailed = errCustomerSessionRestoreFailed,
                coreBaseUrl = coreBaseUrl,
                customerResumeStateStore = customerResumeStateStore,
                uiPreferencesStore = uiPreferencesStore,
                errorState = errorState,
                isLoggedInState = isLoggedInState,
                customerResumeState = customerResumeState,
                cachedProfileImageDataUri = cachedProfileImageDataUri,
                cachedProfileImageUrl = cachedProfileImageUrl,
                rememberedCustomerStateStore = rememberedCustomerStateStore,
                rememberedCustomer = rememberedCustomer,
                securitySettings = securitySettings,
                customerLoginRoute = customerLoginRoute,
                securityStore = securityStore,
                lastUserInteractionAt = lastUserInteractionAt,
                appUnlocked = appUnlocked,
                unlockError = unlockError,
                pinSetupBusy = pinSetupBusy,
                pinSetupError = pinSetupError,
                pendingCustomerPin = pendingCustomerPin,
                showBiometricOptIn = showBiometricOptIn,
                context = context,
                organizationScopeStore = organizationScopeStore,
                authRoute = authRoute,
                registrationDone = registrationDone,
                activeMiniApp = activeMiniApp,
                pendingSensitiveAction = pendingSensitiveAction,
                stepUpBusy = stepUpBusy,
                stepUpError = stepUpError,
                unlockBusy = unlockBusy,
            ).restore() },
        )
    }
}

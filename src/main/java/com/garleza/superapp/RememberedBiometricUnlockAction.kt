/*
 * Starts a biometric unlock for a remembered customer and, when it passes, restores that
 * customer's session. invoke clears both error holders and marks unlock as busy. It then hands
 * Biometrics.authenticateForUnlock a no-argument BiometricSuccessRestoreSession that launches the
 * restore, and a message-taking BiometricUnlockErrorHandler that shows the failure. Every
 * constructor value except errBiometricUnlockFailed is forwarded to the restore object, which
 * passes them on to SessionRestorer. errBiometricUnlockFailed goes only to the error handler. The
 * MutableState holders are shared with the UI, so both callbacks report results by writing to them
 * rather than by returning values.
 */
package com.garleza.superapp

import android.content.Context
import androidx.compose.runtime.MutableState
import com.garleza.shared.miniapps.MiniAppManifest
import com.garleza.superapp.auth.Biometrics
import com.garleza.superapp.auth.RememberedCustomerAccount
import com.garleza.superapp.auth.RememberedCustomerStore
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.preferences.CustomerResumeStateStore
import com.garleza.superapp.preferences.OrganizationScopeStore
import com.garleza.superapp.security.AppSecuritySettings
import com.garleza.superapp.security.AppSecurityStore
import com.garleza.superapp.ui.screens.CustomerAppResumeState

internal class RememberedBiometricUnlockAction(
    private val activity: MainActivity,
    private val unlockError: MutableState<String?>,
    private val errorState: MutableState<String?>,
    private val unlockBusy: MutableState<Boolean>,
    private val errCustomerSessionRestoreFailed: String,
    private val coreBaseUrl: String,
    private val customerResumeStateStore: CustomerResumeStateStore,
    private val uiPreferencesStore: AppUiPreferencesStore,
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
    private val errBiometricUnlockFailed: String,
) : () -> Unit {
    // The steps run in this order so stale errors are gone and the busy flag is set before
    // authentication begins. Each call builds fresh callback objects that hold the same shared
    // state holders.
    override fun invoke() {
        // Clearing both holders keeps a message left by an earlier unlock or restore attempt from
        // showing beside the outcome of this one.
        unlockError.value = null
        errorState.value = null
        // unlockBusy stays true until a callback changes it. BiometricUnlockErrorHandler sets it
        // back to false on failure.
        unlockBusy.value = true
        // The arguments are the activity, then the restore callback, then the error callback. Both
        // callbacks capture unlockBusy and unlockError, so whichever one runs, or SessionRestorer
        // after a pass, can update them after this method has returned.
        Biometrics.authenticateForUnlock(
            activity,
            BiometricSuccessRestoreSession(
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
            ),
            BiometricUnlockErrorHandler(
                errBiometricUnlockFailed = errBiometricUnlockFailed,
                unlockError = unlockError,
                unlockBusy = unlockBusy,
            ),
        )
    }
}

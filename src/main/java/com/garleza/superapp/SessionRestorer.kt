/*
 * Restores the customer session at startup and maps the outcome onto the shared Compose state.
 * restore asks activity.repo for a SessionRecoveryState and takes one of three branches. The
 * ACTIVE branch runs full signed-in handling through handleSuccessfulSignIn. The
 * RECOVERABLE_FAILURE branch only marks the user logged in and unlocked. The SIGN_IN_REQUIRED
 * branch clears the local session and moves to the signed-out screen with a notice. After the
 * branch finishes normally, unlockBusy is cleared. All state holders are injected and shared with
 * the activity, and the class holds none of its own.
 */
package com.garleza.superapp

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garleza.shared.miniapps.MiniAppManifest
import com.garleza.superapp.MainActivity.AuthRoute
import com.garleza.superapp.MainActivity.CustomerLoginRoute
import com.garleza.superapp.MainActivity.RegistrationDone
import com.garleza.superapp.auth.RememberedCustomerAccount
import com.garleza.superapp.auth.RememberedCustomerStore
import com.garleza.superapp.auth.SessionRecoveryState
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.preferences.CustomerResumeStateStore
import com.garleza.superapp.preferences.OrganizationScopeStore
import com.garleza.superapp.security.AppSecuritySettings
import com.garleza.superapp.security.AppSecurityStore
import com.garleza.superapp.ui.screens.CustomerAppResumeState

/**
 * Customer session boot: [com.garleza.superapp.auth.KeycloakAuthRepository.restoreAuthenticatedSession],
 * then route to the signed-in state, keep the session on a recoverable failure, or sign out.
 */
internal class SessionRestorer(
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
    private val customerLoginRoute: MutableState<CustomerLoginRoute>,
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
    private val authRoute: MutableState<AuthRoute>,
    private val registrationDone: MutableState<RegistrationDone?>,
    private val activeMiniApp: MutableState<MiniAppManifest?>,
    private val pendingSensitiveAction: MutableState<PendingSensitiveAction?>,
    private val stepUpBusy: MutableState<Boolean>,
    private val stepUpError: MutableState<String?>,
    private val unlockBusy: MutableState<Boolean>,
) {
    // This must be called from a coroutine, and it returns only after the chosen branch has
    // finished. If any call inside throws, the exception propagates and unlockBusy keeps its
    // previous value.
    suspend fun restore() {
        // restoreAuthenticatedSession is called once per restore, and its result alone decides
        // which state writes follow.
        when (activity.repo.restoreAuthenticatedSession()) {
            SessionRecoveryState.ACTIVE -> {
                // Only the signed-in subset of the state reaches handleSuccessfulSignIn.
                // organizationScopeStore, authRoute, registrationDone, activeMiniApp,
                // pendingSensitiveAction and the step-up fields are not passed, so this branch
                // leaves them as they are. errorState is handed over rather than cleared here
                // directly.
                handleSuccessfulSignIn(
                    activity = activity,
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
                )
            }

            // Compared with the ACTIVE branch, nothing here reloads the profile image, the
            // remembered customer or the security settings. Only errorState, isLoggedInState and
            // the unlock state change, so those holders keep whatever values they had before
            // restore.
            SessionRecoveryState.RECOVERABLE_FAILURE -> {
                // Recoverable failure: stay signed in without clearing the local session.
                setErrorState(errorState, null)
                setLoggedIn(isLoggedInState, true)
                // On this path the app is marked unlocked straight away, with no unlock step in
                // between. markAppUnlocked also receives lastUserInteractionAt and unlockError
                // along with appUnlocked.
                markAppUnlocked(lastUserInteractionAt, appUnlocked, unlockError)
            }

            SessionRecoveryState.SIGN_IN_REQUIRED -> {
                // The local session is cleared before transitionToSignedOut runs. By the time the
                // signed-out state and its notice are written, the repository no longer holds the
                // stale session.
                activity.repo.clearLocalSession()
                // Unlike the recoverable branch, which clears errorState, this call passes
                // errCustomerSessionRestoreFailed as the notice and keeps the remembered customer.
                // The signed-out screen therefore gets a restore-failure message.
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
                    notice = errCustomerSessionRestoreFailed,
                )
            }
        }
        // This line runs after whichever branch was taken, so unlockBusy is cleared for all three
        // outcomes whenever no call above throws. A caller that set unlockBusy before calling
        // restore depends on this line to release it.
        setUnlockBusy(unlockBusy, false)
    }
}

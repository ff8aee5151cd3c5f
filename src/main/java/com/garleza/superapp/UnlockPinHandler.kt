/*
 * Checks a PIN typed on the lock screen against the stored service PIN and, on a match, asks the
 * repository to restore the authenticated session. The handler is a (String) -> Unit, so it can be
 * passed wherever a PIN callback is expected. It keeps no state of its own and writes straight
 * into the shared Compose state and stores it was given. The recovery result picks one of three
 * paths: full sign-in handling, unlocking with the current login kept, or clearing the session and
 * signing out. unlockBusy is set at the start and cleared both on a wrong PIN and after the
 * recovery step.
 */
package com.garleza.superapp

import android.content.Context

import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope

import com.garleza.shared.miniapps.MiniAppManifest
import com.garleza.superapp.auth.RememberedCustomerAccount
import com.garleza.superapp.auth.RememberedCustomerStore
import com.garleza.superapp.auth.SessionRecoveryState
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.preferences.CustomerResumeStateStore
import com.garleza.superapp.preferences.OrganizationScopeStore
import com.garleza.superapp.security.AppSecuritySettings
import com.garleza.superapp.security.AppSecurityStore
import com.garleza.superapp.ui.screens.CustomerAppResumeState

import kotlinx.coroutines.launch

/** Checks the entered service PIN and, if it matches, restores the customer session. */
internal class UnlockPinHandler(
    private val securityStore: AppSecurityStore,
    private val errUnlockIncorrectPin: String,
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
) : (String) -> Unit {
    override fun invoke(pin: String) {
        // Both error messages are cleared first so that a message from an earlier attempt does not
        // stay on screen while this attempt runs.
        unlockError.value = null; errorState.value = null
        unlockBusy.value = true
        // A wrong PIN returns before any coroutine is launched, so the busy flag must be reset
        // here as well. The session is left untouched in that case.
        if (!securityStore.verifyServicePin(pin)) { unlockBusy.value = false; unlockError.value = errUnlockIncorrectPin; return }
        // Session recovery is suspending work, so it runs in the activity's lifecycle scope and is
        // cancelled if that lifecycle ends.
        activity.lifecycleScope.launch {
            when (activity.repo.restoreAuthenticatedSession()) {
                // ACTIVE hands off to the shared sign-in routine, passing the same state holders
                // that the rest of the activity uses.
                SessionRecoveryState.ACTIVE -> handleSuccessfulSignIn(activity, coreBaseUrl, customerResumeStateStore, uiPreferencesStore, errorState, isLoggedInState, customerResumeState, cachedProfileImageDataUri, cachedProfileImageUrl, rememberedCustomerStateStore, rememberedCustomer, securitySettings, customerLoginRoute, securityStore, lastUserInteractionAt, appUnlocked, unlockError, pinSetupBusy, pinSetupError, pendingCustomerPin, showBiometricOptIn)
                // The error is cleared, the user stays logged in and the app is unlocked, but the
                // sign-in handling of the ACTIVE branch is skipped.
                SessionRecoveryState.RECOVERABLE_FAILURE -> { errorState.value = null; isLoggedInState.value = true; markAppUnlocked(lastUserInteractionAt, appUnlocked, unlockError) }
                // Local session data is cleared before the signed-out transition, and that
                // transition receives the restore-failed message.
                SessionRecoveryState.SIGN_IN_REQUIRED -> { activity.repo.clearLocalSession(); transitionToSignedOut(context, organizationScopeStore, customerResumeStateStore, isLoggedInState, authRoute, registrationDone, activeMiniApp, appUnlocked, unlockError, pendingSensitiveAction, stepUpBusy, stepUpError, pinSetupBusy, pinSetupError, pendingCustomerPin, showBiometricOptIn, customerResumeState, activity, rememberedCustomer, securitySettings, customerLoginRoute, rememberedCustomerStateStore, errorState, true, errCustomerSessionRestoreFailed) }
                else -> {}
            }
            // This runs after whichever branch was taken, so the busy flag is cleared for every
            // recovery state, including those that fall into the empty else.
            unlockBusy.value = false
        }
    }
}

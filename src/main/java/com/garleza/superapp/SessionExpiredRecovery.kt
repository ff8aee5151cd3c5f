/*
 * Handles a SessionExpiredException by launching a coroutine that asks the repo to restore the
 * authenticated session, then updates the UI based on the result. A restored session is kept only
 * if it still matches the current app; in that case the profile cache is warmed and the cached
 * profile image values are reloaded from preferences. A transient failure only logs a warning and
 * leaves the user signed in. When sign-in is required, the local session is cleared first. Both
 * sign-out paths pass the same state holders to transitionToSignedOut and keep the remembered
 * customer.
 */
package com.garleza.superapp

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope
import com.garleza.shared.miniapps.MiniAppManifest
import com.garleza.superapp.auth.RememberedCustomerAccount
import com.garleza.superapp.auth.RememberedCustomerStore
import com.garleza.superapp.auth.SessionExpiredException
import com.garleza.superapp.auth.SessionRecoveryState
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.preferences.CustomerResumeStateStore
import com.garleza.superapp.preferences.OrganizationScopeStore
import com.garleza.superapp.security.AppSecuritySettings
import com.garleza.superapp.ui.screens.CustomerAppResumeState
import kotlinx.coroutines.launch

/**
 * Keeps only references to stores and Compose state holders shared with the activity, and holds no
 * state of its own. Each invocation reads and writes those holders directly, so every call sees
 * the latest values.
 */
internal class SessionExpiredRecovery(
    private val activity: MainActivity,
    private val coreBaseUrl: String,
    private val uiPreferencesStore: AppUiPreferencesStore,
    private val context: Context,
    private val organizationScopeStore: OrganizationScopeStore,
    private val customerResumeStateStore: CustomerResumeStateStore,
    private val isLoggedInState: MutableState<Boolean>,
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
    private val cachedProfileImageDataUri: MutableState<String?>,
    private val cachedProfileImageUrl: MutableState<String?>
) {
    // Returns as soon as the coroutine is launched, so the caller does not wait for recovery. The
    // work runs in the activity's lifecycleScope and is cancelled with that scope.
    operator fun invoke(it: SessionExpiredException) {
        activity.lifecycleScope.launch {
            // This check runs inside the coroutine, not before the launch. If the user is already
            // signed out when it runs, nothing is restored, cleared or reset.
            if (!activity.isLoggedIn.value) return@launch
            // Suspends until the repo reports one of three outcomes, and each branch below handles
            // exactly one of them.
            when (activity.repo.restoreAuthenticatedSession()) {
                SessionRecoveryState.ACTIVE -> {
                    // A session that was restored but does not belong to the current app is
                    // handled like a sign-out. The text of customer_login_primary_body is passed
                    // as the notice.
                    if (!activity.ensureSessionMatchesCurrentAppAfterAuthentication()) {
                        // The remembered customer is kept, so the user can sign in again.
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
                                notice = activity.getString(
                                        R.string.customer_login_primary_body
                                )
                        )
                        // Leaving here skips the profile warming below, so no profile data is
                        // loaded for a session that failed the app check.
                        return@launch
                    }
                    // Reached only for an active session that matches the current app. The
                    // preference reads below run after this call returns.
                    activity.warmAuthenticatedProfileCache(coreBaseUrl)
                    // The image data URI and the image URL are both re-read, so the two state
                    // values come from the same moment of the store. Either one may be null.
                    cachedProfileImageDataUri.value = uiPreferencesStore.readProfileImageDataUri()
                    cachedProfileImageUrl.value = uiPreferencesStore.readProfileImageUrl()
                }
                SessionRecoveryState.RECOVERABLE_FAILURE -> {
                    // Only a warning is logged under the MainActivity tag. The local session and
                    // all UI state stay as they are, and the user remains signed in.
                    Log.w("MainActivity", "Session refresh failed transiently; keeping user signed in")
                }
                SessionRecoveryState.SIGN_IN_REQUIRED -> {
                    // Cleared before the UI transition; the remembered customer is kept for the
                    // password re-sign-in.
                    activity.repo.clearLocalSession()
                    // Unlike the mismatch branch, this call passes no notice argument. The state
                    // reset is otherwise identical, including keeping the remembered customer.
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
                            preserveRememberedCustomer = true
                    )
                }
            }
        }
    }
}

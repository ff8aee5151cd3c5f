/*
 * Drives the customer sign-in lifecycle for the main activity. It can reset to the first-time
 * login choices, hand off a browser authorization request, sign in directly with identifier and
 * password, or tear a session down on logout. Every helper writes to Compose MutableState values
 * owned by the caller and to the activity's auth-tracking fields: awaitingAuthorizationResult,
 * authFlowStartedAtElapsedRealtime and lastHandledAuthResultKey. The browser flow raises the
 * awaiting flag and records a start time before handing off, and it rolls both back whenever the
 * handoff fails. As a result, the flag stays set only after a handoff that did not fail. Password
 * login and logout do their work in coroutines on the activity's lifecycleScope, and the workspace
 * helpers only read or write a passed-in state.
 */
package com.garleza.superapp

import android.content.Context
import android.os.SystemClock
import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope

import com.garleza.shared.miniapps.MiniAppManifest
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.auth.OidcConfig
import com.garleza.superapp.auth.OidcLoginMode
import com.garleza.superapp.auth.RememberedCustomerAccount
import com.garleza.superapp.auth.RememberedCustomerStore
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.model.WorkspaceRole
import com.garleza.superapp.preferences.AppThemeMode
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.preferences.CustomerResumeStateStore
import com.garleza.superapp.preferences.OrganizationScopeStore
import com.garleza.superapp.security.AppSecuritySettings
import com.garleza.superapp.security.AppSecurityStore
import com.garleza.superapp.ui.screens.CustomerAppResumeState

import kotlinx.coroutines.launch

/**
 * What is left of the activity's compiled content function (MainActivity.appContent is its body).
 * The companion holds the login, logout and workspace helpers, which act on MutableState values
 * passed in by the caller.
 */
internal class MainActivityLoginHelpers(
    private val context: Context,
    private val activity: MainActivity,
    private val uiPreferencesStore: AppUiPreferencesStore,
    private val themeMode: MutableState<AppThemeMode>,
) {

    companion object {
        /**
         * Returns the UI to the first-time login route and abandons any browser flow in progress.
         * It lowers the busy flags, clears both error fields and drops the pending auth request,
         * so the activity no longer counts a browser authorization as outstanding.
         */
        fun showCustomerLoginChoices(
            activity: MainActivity,
            customerResumeStateStore: CustomerResumeStateStore,
            errorState: MutableState<String?>,
            unlockError: MutableState<String?>,
            unlockBusy: MutableState<Boolean>,
            isBusyState: MutableState<Boolean>,
            customerResumeState: MutableState<CustomerAppResumeState?>,
            customerLoginRoute: MutableState<MainActivity.CustomerLoginRoute>,
            forceFreshLogin: Boolean,
        ) {
            errorState.value = null
            unlockError.value = null
            unlockBusy.value = false
            isBusyState.value = false
            activity.awaitingAuthorizationResult = false
            // Zero marks that no flow has started. beginInteractiveLogin writes the same value
            // whenever it abandons a flow.
            activity.authFlowStartedAtElapsedRealtime = 0L
            activity.repo.clearPendingAuthRequest()
            // Only a forced fresh login discards the saved resume state, both the in-memory copy
            // and the persisted store. Otherwise both are kept.
            if (forceFreshLogin) {
                customerResumeState.value = null
                customerResumeStateStore.clear()
            }
            customerLoginRoute.value = MainActivity.CustomerLoginRoute.FIRST_TIME
        }

        /**
         * Starts the browser authorization flow. The busy and awaiting flags are raised first, and
         * then the repo is asked whether a browser can open the request. If none can, every flag
         * raised here is rolled back and errNoBrowser becomes the error. An exception from
         * performAuthorizationRequest is caught by runCatching and gets the same rollback.
         */
        fun beginInteractiveLogin(
            activity: MainActivity,
            customerResumeStateStore: CustomerResumeStateStore,
            oidc: OidcConfig,
            errNoBrowser: String,
            errorState: MutableState<String?>,
            isBusyState: MutableState<Boolean>,
            customerResumeState: MutableState<CustomerAppResumeState?>,
            languageTag: MutableState<String>,
            errStartLoginFailed: String,
            forceFreshLogin: Boolean = false,
            mode: OidcLoginMode = OidcLoginMode.STANDARD,
        ) {
            errorState.value = null
            isBusyState.value = true
            activity.awaitingAuthorizationResult = true
            // elapsedRealtime is monotonic and keeps counting through deep sleep, so the recorded
            // start time is unaffected by wall-clock changes.
            activity.authFlowStartedAtElapsedRealtime = SystemClock.elapsedRealtime()
            // Reset so that no result key from an earlier flow carries over into this one.
            activity.lastHandledAuthResultKey = null
            if (forceFreshLogin) {
                customerResumeState.value = null
                customerResumeStateStore.clear()
            }
            // The service configuration is built once and passed to both the browser check and the
            // request, so both calls receive the same value.
            val serviceConfig = activity.repo.buildServiceConfig(oidc)
            if (!activity.repo.canOpenAuthorizationInBrowser(oidc, serviceConfig)) {
                activity.awaitingAuthorizationResult = false
                activity.authFlowStartedAtElapsedRealtime = 0L
                isBusyState.value = false
                errorState.value = errNoBrowser
                return
            }
            runCatching {
                // languageTag is read once, at the moment of the call. A later change to it does
                // not alter a request already handed off.
                activity.repo.performAuthorizationRequest(
                    oidc,
                    serviceConfig,
                    MainActivity::class.java,
                    MainActivity::class.java,
                    languageTag.value,
                    forceFreshLogin,
                    mode,
                )
            }.onFailure { ex ->
                activity.awaitingAuthorizationResult = false
                activity.authFlowStartedAtElapsedRealtime = 0L
                isBusyState.value = false
                // An exception without a message falls back to errStartLoginFailed, so the error
                // state is never left null after a failed start.
                errorState.value = ex.message ?: errStartLoginFailed
            }
        }

        /**
         * Starts the business login through the same browser flow with the default arguments:
         * forceFreshLogin false and STANDARD mode. The saved resume state is therefore kept.
         */
        private fun beginBusinessInteractiveLogin(
            activity: MainActivity,
            customerResumeStateStore: CustomerResumeStateStore,
            oidc: OidcConfig,
            errNoBrowser: String,
            errorState: MutableState<String?>,
            isBusyState: MutableState<Boolean>,
            customerResumeState: MutableState<CustomerAppResumeState?>,
            languageTag: MutableState<String>,
            errStartLoginFailed: String,
            context: Context,
        ) {
            beginInteractiveLogin(
                activity = activity,
                customerResumeStateStore = customerResumeStateStore,
                oidc = oidc,
                errNoBrowser = errNoBrowser,
                errorState = errorState,
                isBusyState = isBusyState,
                customerResumeState = customerResumeState,
                languageTag = languageTag,
                errStartLoginFailed = errStartLoginFailed,
            )
        }

        /**
         * Also delegates to beginInteractiveLogin with the defaults, giving the same flags, error
         * handling and kept resume state as beginBusinessInteractiveLogin.
         */
        private fun switchBusinessAccountAndLogin(
            activity: MainActivity,
            customerResumeStateStore: CustomerResumeStateStore,
            oidc: OidcConfig,
            errNoBrowser: String,
            errorState: MutableState<String?>,
            isBusyState: MutableState<Boolean>,
            customerResumeState: MutableState<CustomerAppResumeState?>,
            languageTag: MutableState<String>,
            errStartLoginFailed: String,
            context: Context,
        ) {
            beginInteractiveLogin(
                activity = activity,
                customerResumeStateStore = customerResumeStateStore,
                oidc = oidc,
                errNoBrowser = errNoBrowser,
                errorState = errorState,
                isBusyState = isBusyState,
                customerResumeState = customerResumeState,
                languageTag = languageTag,
                errStartLoginFailed = errStartLoginFailed,
            )
        }

        /**
         * Signs in inside the app with identifier and password instead of a browser. Unlike
         * beginInteractiveLogin, it clears the awaiting flag, the start time and the pending auth
         * request, so no browser result is counted as outstanding. forceFreshLogin defaults to
         * true here, so the previous resume state is dropped unless the caller passes false.
         */
        private fun beginEmbeddedCustomerLogin(
            activity: MainActivity,
            customerResumeStateStore: CustomerResumeStateStore,
            errorState: MutableState<String?>,
            unlockError: MutableState<String?>,
            isBusyState: MutableState<Boolean>,
            customerResumeState: MutableState<CustomerAppResumeState?>,
            errStartLoginFailed: String,
            context: Context,
            coreBaseUrl: String,
            uiPreferencesStore: AppUiPreferencesStore,
            isLoggedInState: MutableState<Boolean>,
            cachedProfileImageDataUri: MutableState<String?>,
            cachedProfileImageUrl: MutableState<String?>,
            rememberedCustomerStateStore: RememberedCustomerStore,
            rememberedCustomer: MutableState<RememberedCustomerAccount?>,
            securitySettings: MutableState<AppSecuritySettings>,
            customerLoginRoute: MutableState<MainActivity.CustomerLoginRoute>,
            securityStore: AppSecurityStore,
            lastUserInteractionAt: MutableState<Long>,
            appUnlocked: MutableState<Boolean>,
            pinSetupBusy: MutableState<Boolean>,
            pinSetupError: MutableState<String?>,
            pendingCustomerPin: MutableState<String?>,
            showBiometricOptIn: MutableState<Boolean>,
            identifier: String,
            password: String,
            forceFreshLogin: Boolean = true,
        ) {
            errorState.value = null
            unlockError.value = null
            isBusyState.value = true
            activity.awaitingAuthorizationResult = false
            activity.authFlowStartedAtElapsedRealtime = 0L
            activity.lastHandledAuthResultKey = null
            activity.repo.clearPendingAuthRequest()
            if (forceFreshLogin) {
                customerResumeState.value = null
                customerResumeStateStore.clear()
            }
            // Credentials are sent from the app itself instead of the browser flow.
            activity.lifecycleScope.launch {
                // runCatching turns any exception from loginWithPassword into a failure result.
                // Because of this, the busy flag on the next line is lowered after every attempt,
                // whether it succeeded or failed.
                val result = runCatching { activity.repo.loginWithPassword(identifier, password) }
                isBusyState.value = false
                val failure = result.exceptionOrNull()
                if (failure != null) {
                    // An exception without a message shows errStartLoginFailed. The early return
                    // leaves the logged-in and unlock states untouched.
                    errorState.value = failure.message ?: errStartLoginFailed
                    return@launch
                }
                // On success the session starts logged in and unlocked, with the interaction time
                // set to now. The PIN-setup and biometric opt-in fields are reset so that nothing
                // from an earlier setup carries into the new session.
                isLoggedInState.value = true
                lastUserInteractionAt.value = SystemClock.elapsedRealtime()
                appUnlocked.value = true
                unlockError.value = null
                pinSetupBusy.value = false
                pinSetupError.value = null
                pendingCustomerPin.value = null
                showBiometricOptIn.value = false
            }
        }

        private fun selectedWorkspace(selectedWorkspace: MutableState<WorkspaceRole>): WorkspaceRole =
            selectedWorkspace.value

        fun setSelectedWorkspace(selectedWorkspace: MutableState<WorkspaceRole>, value: WorkspaceRole) {
            selectedWorkspace.value = value
        }

        /**
         * Ends the session inside a lifecycleScope coroutine. It resets the login, unlock,
         * step-up, PIN, mini-app and registration state and clears the persisted organization
         * scope and resume state. The remembered customer, in both its store and its state,
         * survives only when preserveRememberedCustomer is true.
         */
        private fun logoutCurrentSession(
            activity: MainActivity,
            analyticsTracker: AnalyticsTracker,
            context: Context,
            securityStore: AppSecurityStore,
            dashboardRepo: CustomerDashboardRepository,
            securitySettings: MutableState<AppSecuritySettings>,
            lastUserInteractionAt: MutableState<Long>,
            appUnlocked: MutableState<Boolean>,
            unlockError: MutableState<String?>,
            isLoggedInState: MutableState<Boolean>,
            rememberedCustomer: MutableState<RememberedCustomerAccount?>,
            customerLoginRoute: MutableState<MainActivity.CustomerLoginRoute>,
            organizationScopeStore: OrganizationScopeStore,
            customerResumeStateStore: CustomerResumeStateStore,
            authRoute: MutableState<MainActivity.AuthRoute>,
            registrationDone: MutableState<MainActivity.RegistrationDone?>,
            activeMiniApp: MutableState<MiniAppManifest?>,
            pendingSensitiveAction: MutableState<PendingSensitiveAction?>,
            stepUpBusy: MutableState<Boolean>,
            stepUpError: MutableState<String?>,
            pinSetupBusy: MutableState<Boolean>,
            pinSetupError: MutableState<String?>,
            pendingCustomerPin: MutableState<String?>,
            showBiometricOptIn: MutableState<Boolean>,
            customerResumeState: MutableState<CustomerAppResumeState?>,
            rememberedCustomerStateStore: RememberedCustomerStore,
            errorState: MutableState<String?>,
            preserveRememberedCustomer: Boolean,
            notice: String? = null,
            requireSsoEndBeforeAfterTransition: Boolean = false,
            afterTransition: () -> Unit = {},
        ) {
            activity.lifecycleScope.launch {
                // The pending auth request is dropped first, before any UI state changes.
                activity.repo.clearPendingAuthRequest()
                isLoggedInState.value = false
                appUnlocked.value = false
                unlockError.value = null
                lastUserInteractionAt.value = 0L
                if (!preserveRememberedCustomer) {
                    rememberedCustomerStateStore.clear()
                    rememberedCustomer.value = null
                }
                organizationScopeStore.clear()
                customerResumeStateStore.clear()
                customerResumeState.value = null
                // The route returns to FIRST_TIME unconditionally, even when the remembered
                // customer is preserved.
                customerLoginRoute.value = MainActivity.CustomerLoginRoute.FIRST_TIME
                registrationDone.value = null
                activeMiniApp.value = null
                pendingSensitiveAction.value = null
                stepUpBusy.value = false
                stepUpError.value = null
                pinSetupBusy.value = false
                pinSetupError.value = null
                pendingCustomerPin.value = null
                showBiometricOptIn.value = false
                // notice replaces any existing error. With the default null, the error field is
                // simply cleared.
                errorState.value = notice
                // The callback runs after every reset above, so it sees a fully logged-out state.
                afterTransition()
            }
        }
    }
}

/*
 * Resets the service PIN and then tears down the signed-in session. Calling the instance runs two
 * synchronous steps on the caller's thread, clearing the PIN and recomputing the security
 * settings, and then launches the logout as a coroutine on the activity's lifecycleScope. Apart
 * from the stored notice, the constructor values are only passed along: to the refresh call and to
 * the logout, which receives the stores and every piece of UI state so it can reset them. Because
 * the logout runs in lifecycleScope, it is cancelled if the activity is destroyed before it
 * finishes.
 */
package com.garleza.superapp

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope
import com.garleza.shared.miniapps.MiniAppManifest
import com.garleza.superapp.analytics.AnalyticsTracker
import com.garleza.superapp.auth.RememberedCustomerAccount
import com.garleza.superapp.auth.RememberedCustomerStore
import com.garleza.superapp.customer.CustomerDashboardRepository
import com.garleza.superapp.preferences.CustomerResumeStateStore
import com.garleza.superapp.preferences.OrganizationScopeStore
import com.garleza.superapp.security.AppSecuritySettings
import com.garleza.superapp.security.AppSecurityStore
import com.garleza.superapp.ui.screens.CustomerAppResumeState
import kotlinx.coroutines.launch

/**
 * Clears the stored service PIN, refreshes the security settings and logs out
 * the current session, clearing all data and showing the PIN-reset notice.
 */
internal class SecurityResetAction(
    private val securityStore: AppSecurityStore,
    private val customerPinResetNotice: String,
    private val securitySettings: MutableState<AppSecuritySettings>,
    private val lastUserInteractionAt: MutableState<Long>,
    private val appUnlocked: MutableState<Boolean>,
    private val unlockError: MutableState<String?>,
    private val isLoggedInState: MutableState<Boolean>,
    private val activity: MainActivity,
    private val rememberedCustomer: MutableState<RememberedCustomerAccount?>,
    private val customerLoginRoute: MutableState<MainActivity.CustomerLoginRoute>,
    private val analyticsTracker: AnalyticsTracker,
    private val context: Context,
    private val dashboardRepo: CustomerDashboardRepository,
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
    // Returns as soon as the logout coroutine has been launched, so callers see the cleared PIN
    // and refreshed settings right away. The other state changes made by the logout arrive later,
    // once the coroutine runs.
    override fun invoke() {
        // Clearing comes before the refresh, so the refresh is handed a store that no longer has a
        // PIN. Nothing here is wrapped in runCatching, so an exception from this call or from the
        // refresh leaves invoke and the logout is never launched.
        securityStore.clearServicePin()
        // The arguments are positional here, unlike the named call in PinSetupConfirmAction, so a
        // change to the parameter order of refreshSecuritySettings must be mirrored in this call.
        // The refresh finishes before the logout starts.
        refreshSecuritySettings(securityStore, securitySettings, lastUserInteractionAt, appUnlocked, unlockError, isLoggedInState, activity, rememberedCustomer, customerLoginRoute)
        // preserveRememberedCustomer = false makes this a full wipe rather than a plain logout, and
        // customerPinResetNotice is passed as the notice on success. Every piece of UI state is handed over
        // so the logout can reset each one.
        activity.lifecycleScope.launch { activity.logoutCurrentSession(
            analyticsTracker = analyticsTracker,
            context = context,
            securityStore = securityStore,
            dashboardRepo = dashboardRepo,
            securitySettings = securitySettings,
            lastUserInteractionAt = lastUserInteractionAt,
            appUnlocked = appUnlocked,
            unlockError = unlockError,
            isLoggedInState = isLoggedInState,
            rememberedCustomer = rememberedCustomer,
            customerLoginRoute = customerLoginRoute,
            organizationScopeStore = organizationScopeStore,
            customerResumeStateStore = customerResumeStateStore,
            authRoute = authRoute,
            registrationDone = registrationDone,
            activeMiniApp = activeMiniApp,
            pendingSensitiveAction = pendingSensitiveAction,
            stepUpBusy = stepUpBusy,
            stepUpError = stepUpError,
            pinSetupBusy = pinSetupBusy,
            pinSetupError = pinSetupError,
            pendingCustomerPin = pendingCustomerPin,
            showBiometricOptIn = showBiometricOptIn,
            customerResumeState = customerResumeState,
            rememberedCustomerStateStore = rememberedCustomerStateStore,
            errorState = errorState,
            preserveRememberedCustomer = false,
            noticeOnSuccess = customerPinResetNotice,
        ) }
    }
}

/*
 * Turns sign-out into a no-argument callback the UI can call. It holds the analytics tracker, the
 * stores, the dashboard repository and every piece of shared Compose state that a logout touches.
 * On each call it starts a coroutine that hands all of them to the activity's
 * logoutCurrentSession. It changes no state itself, so what gets reset, and in what order, is
 * decided entirely inside logoutCurrentSession.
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
 * The MutableState fields are references to the same state objects the UI reads, not copies, so
 * writes made during logout reach the screen directly. Each constructor parameter matches one
 * named argument of logoutCurrentSession. A parameter added there needs a matching field here,
 * passed on in invoke, or the call no longer compiles unless that parameter has a default.
 */
internal class LogoutAction(
    private val activity: MainActivity,
    private val analyticsTracker: AnalyticsTracker,
    private val context: Context,
    private val securityStore: AppSecurityStore,
    private val dashboardRepo: CustomerDashboardRepository,
    private val securitySettings: MutableState<AppSecuritySettings>,
    private val lastUserInteractionAt: MutableState<Long>,
    private val appUnlocked: MutableState<Boolean>,
    private val unlockError: MutableState<String?>,
    private val isLoggedInState: MutableState<Boolean>,
    private val rememberedCustomer: MutableState<RememberedCustomerAccount?>,
    private val customerLoginRoute: MutableState<MainActivity.CustomerLoginRoute>,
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
    // invoke returns as soon as the coroutine is launched, before the logout has finished. The
    // work runs in the activity's lifecycleScope, so it is cancelled if the activity is destroyed
    // partway through. Two quick calls start two independent logout coroutines.
    override fun invoke() {
        // Every field is passed through unchanged. The only fixed choice here is
        // preserveRememberedCustomer = true, so a sign-out keeps the remembered customer for the
        // password re-sign-in.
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
            preserveRememberedCustomer = true,
        ) }
    }
}

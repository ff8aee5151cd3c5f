/*
 * Switches to a business account by first ending the current session and waiting for single
 * sign-on to finish, then wiping the stored organization scope. Only when sign-out succeeded does
 * it hand the shared busy and error states to beginInteractiveLogin to start a new login.
 */
package com.garleza.superapp

import android.content.Context

import androidx.compose.runtime.MutableState

import com.garleza.superapp.MainActivityLoginHelpers.Companion.beginInteractiveLogin
import com.garleza.superapp.auth.OidcConfig
import com.garleza.superapp.preferences.CustomerResumeStateStore
import com.garleza.superapp.preferences.OrganizationScopeStore
import com.garleza.superapp.ui.screens.CustomerAppResumeState

internal suspend fun beginBusinessInteractiveLogin(
    activity: MainActivity,
    context: Context,
    isBusyState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    customerResumeStateStore: CustomerResumeStateStore,
    oidc: OidcConfig,
    errNoBrowser: String,
    customerResumeState: MutableState<CustomerAppResumeState?>,
    languageTag: MutableState<String>,
    errStartLoginFailed: String,
) {
    val signedOut = activity.repo.logoutAndAwaitSsoEnd()
    // The scope is cleared before the result is checked, so a failed sign-out still leaves no
    // organization selected.
    OrganizationScopeStore(context).clear()
    // The busy flag is reset only on this failure path. On success it is left as is and passed on.
    if (!signedOut) {
        isBusyState.value = false
        errorState.value = activity.getString(R.string.error_business_account_switch_failed)
        return
    }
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

package com.garleza.superapp

import androidx.compose.runtime.MutableState
import com.garleza.superapp.MainActivityLoginHelpers.Companion.beginInteractiveLogin
import com.garleza.superapp.auth.OidcConfig
import com.garleza.superapp.preferences.CustomerResumeStateStore
import com.garleza.superapp.ui.screens.CustomerAppResumeState

internal class CustomerLoginStart(
    private val activity: MainActivity,
    private val customerResumeStateStore: CustomerResumeStateStore,
    private val oidc: OidcConfig,
    private val errNoBrowser: String,
    private val errorState: MutableState<String?>,
    private val isBusyState: MutableState<Boolean>,
    private val customerResumeState: MutableState<CustomerAppResumeState?>,
    private val languageTag: MutableState<String>,
    private val errStartLoginFailed: String,
) : () -> Unit {
    /**
     * Wraps beginInteractiveLogin with forceFreshLogin set to false, so the resume destination is
     * kept. CustomerLogoutAction builds one of these as its afterTransition, so the login started
     * after logout uses these same settings.
     */
    override fun invoke() {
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
            forceFreshLogin = false,
        )
    }
}

/*
 * Runs the app's login flow with the AppAuth library and holds the screen state that the Compose
 * UI reads. onCreate restores, bootstraps or rejects a stored session, records launch requests
 * from intent extras, and passes AppAuth redirect intents to handleAuthIntent, which onNewIntent
 * also calls. handleAuthIntent hands successful responses to exchangeTokenSafely, and that method
 * then runs the session-compatibility check. The flags isBusy, error and isLoggedIn are shared by
 * lifecycle callbacks and lifecycleScope coroutines. A key saved across instance-state saves
 * filters out repeated callbacks, and onResume treats a return from the browser with no callback
 * as a cancelled login.
 */
package com.garleza.superapp

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import com.garleza.superapp.api.CoreApiClient
import com.garleza.superapp.auth.AuthStateStore
import com.garleza.superapp.auth.KeycloakAuthRepository
import com.garleza.superapp.auth.RememberedCustomerStore
import com.garleza.superapp.i18n.AppLocaleStore
import com.garleza.superapp.preferences.AppUiPreferencesStore
import com.garleza.superapp.preferences.OrganizationScopeStore
import com.garleza.superapp.ui.screens.cacheProfileImageSnapshot
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate, so onResume, onNewIntent and onDestroy can rely on it being set.
     */
    lateinit var repo: KeycloakAuthRepository
    /**
     * onResume compares this against SystemClock.elapsedRealtime(). It is reset to 0 whenever an
     * auth result arrives or the flow is treated as cancelled.
     */
    @Volatile
    internal var authFlowStartedAtElapsedRealtime: Long = 0L
    /**
     * Only onResume acts on this flag. Every handled auth result and every crash in
     * handleAuthIntent clears it, so a later resume is not reported as a cancellation.
     */
    @Volatile
    internal var awaitingAuthorizationResult: Boolean = false
    /**
     * Saved in onSaveInstanceState and read back in onCreate, so a recreated activity still
     * recognises a callback it has already processed.
     */
    @Volatile
    internal var lastHandledAuthResultKey: String? = null

    internal val isBusy = mutableStateOf(false)
    internal val error = mutableStateOf<String?>(null)
    internal val isLoggedIn = mutableStateOf(false)
    /**
     * Called on every user interaction. When it is null, interactions trigger nothing extra.
     */
    var appLockInteractionCallback: (() -> Unit)? = null

    override fun onUserInteraction() {
        super.onUserInteraction()
        appLockInteractionCallback?.invoke()
    }

    /**
     * These launch requests are only ever set here, from intent extras. This class never resets
     * them.
     */
    internal val openNotificationsOnLaunch = mutableStateOf(false)
    internal val openConsentRequestsOnLaunch = mutableStateOf(false)
    internal val openApprovalRequestIdOnLaunch = mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied before super.onCreate, so the stored locale is in place when the activity sets
        // itself up.
        AppLocaleStore(this).applyStoredLocaleIfNeeded()
        super.onCreate(savedInstanceState)
        val store = AuthStateStore(this)
        val rememberedCustomerStore = RememberedCustomerStore(this)
        repo = KeycloakAuthRepository(this, store)
        val cachedSessionCompatible = repo.isSessionCompatibleWithCurrentApp()
        // Builds a remembered-customer snapshot from a compatible cached session when none exists
        // yet, so the check below can see it.
        if (rememberedCustomerStore.read() == null && cachedSessionCompatible) {
            bootstrapRememberedCustomerFromCachedSession(rememberedCustomerStore)
        }
        val hasRememberedCustomer = rememberedCustomerStore.read() != null
        // A remembered customer always starts logged out. Otherwise the user counts as logged in
        // only if the session is both restorable and compatible. Example: no remembered customer,
        // restorable true, compatible false gives false.
        isLoggedIn.value = if (hasRememberedCustomer) false else repo.canRestoreSession() && cachedSessionCompatible

        // Must be restored before handleAuthIntent runs, or a callback redelivered after
        // recreation would be exchanged a second time.
        lastHandledAuthResultKey = savedInstanceState?.getString("last_handled_auth_result_key")
        val handledAuthIntent = handleAuthIntent(intent)
        if (intent?.getBooleanExtra("open_notifications", false) == true) {
            openNotificationsOnLaunch.value = true
        }
        if (intent?.getBooleanExtra("open_consent_requests", false) == true) {
            openConsentRequestsOnLaunch.value = true
        }

        intent?.let { it ->
            val requestedAuthId = it.getStringExtra("authorizationRequestId")?.ifBlank { null }
            // A blank authorizationRequestId is treated as absent. The ID is kept only when the
            // intent also asks for approvals, through the extra or the action.
            if (requestedAuthId != null && (it.getBooleanExtra("open_approvals", false) || it.action == "com.garleza.superapp.action.OPEN_APPROVAL")) {
                openApprovalRequestIdOnLaunch.value = requestedAuthId
            }
        }

        // Restore is skipped when the intent carried an auth result, because that path sets state
        // itself, and when a remembered customer exists. An incompatible session is cleared
        // synchronously. Otherwise the check repeats in a coroutine before isLoggedIn is read from
        // repo.
        if (!handledAuthIntent && repo.canRestoreSession() && !hasRememberedCustomer) {
            if (!ensureSessionMatchesCurrentApp()) {
                Log.i("MainActivity", "Cleared incompatible stored session before restore")
            } else {
                isBusy.value = true
                lifecycleScope.launch {
                    try {
                        if (ensureSessionMatchesCurrentAppAfterAuthentication()) {
                            isLoggedIn.value = repo.isLoggedIn()
                        }
                    } finally {
                        // Runs even if the coroutine throws or is cancelled, so the busy indicator
                        // never stays on.
                        isBusy.value = false
                    }
                }
            }
        }

        setContent {
            appContent()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Lets later reads of getIntent() return this intent instead of the one that first
        // launched the activity.
        setIntent(intent)
        // The query of an auth redirect carries the authorization code, so it is left out of the log.
        Log.d("MainActivity", "onNewIntent received: ${intent.data?.buildUpon()?.clearQuery()?.build()}")
        if (intent.getBooleanExtra("open_notifications", false)) {
            openNotificationsOnLaunch.value = true
        }
        if (intent.getBooleanExtra("open_consent_requests", false)) {
            openConsentRequestsOnLaunch.value = true
        }
        intent.getStringExtra("authorizationRequestId")?.let {
            val requestedAuthId = it.ifBlank { null }
            if (requestedAuthId != null && (intent.getBooleanExtra("open_approvals", false) || intent.action == "com.garleza.superapp.action.OPEN_APPROVAL")) {
                openApprovalRequestIdOnLaunch.value = requestedAuthId
            }
        }
        // The result is ignored here because no session restore follows a new intent.
        handleAuthIntent(intent)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("last_handled_auth_result_key", lastHandledAuthResultKey)
    }

    override fun onResume() {
        super.onResume()
        // Returning without an auth callback after the flow started counts as a cancelled login.
        if (awaitingAuthorizationResult && repo.hasPendingAuthRequest() &&
            (SystemClock.elapsedRealtime() - authFlowStartedAtElapsedRealtime) > 750L
        ) {
            awaitingAuthorizationResult = false
            authFlowStartedAtElapsedRealtime = 0L
            repo.clearPendingAuthRequest()
            isBusy.value = false
            // The cancellation message is shown only if no session was established in the
            // meantime.
            if (!repo.isLoggedIn()) {
                error.value = getString(R.string.error_login_cancelled)
            }
        }
    }

    /**
     * Returns true when the intent carried an AppAuth response or exception, including duplicates.
     * Returns false for ordinary intents and when parsing throws, which lets onCreate go on to
     * restore a session.
     */
    private fun handleAuthIntent(intent: Intent?): Boolean {
        if (intent == null) return false
        return try {
            val resp = net.openid.appauth.AuthorizationResponse.fromIntent(intent)
            val ex = net.openid.appauth.AuthorizationException.fromIntent(intent)
            if (resp != null || ex != null) {
                Log.d("MainActivity", "handleAuthIntent fallback: resp=$resp, ex=$ex")
                val authResultKey = buildAuthResultKey(intent, resp, ex)
                // A null key never matches, so callbacks with no identifying data are always
                // processed.
                if (authResultKey != null && authResultKey == lastHandledAuthResultKey) {
                    Log.i("MainActivity", "Ignoring duplicate auth intent")
                    return true
                }

                awaitingAuthorizationResult = false
                authFlowStartedAtElapsedRealtime = 0L
                if (authResultKey != null) {
                    lastHandledAuthResultKey = authResultKey
                }
                if (ex != null) {
                    isBusy.value = false
                    // A cancellation is recognised only when both type and code match the
                    // library's cancel error, whether the user or the program cancelled.
                    val userCanceled =
                        ex.type == net.openid.appauth.AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.type &&
                            ex.code == net.openid.appauth.AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW.code
                    val programCanceled =
                        ex.type == net.openid.appauth.AuthorizationException.GeneralErrors.PROGRAM_CANCELED_AUTH_FLOW.type &&
                            ex.code == net.openid.appauth.AuthorizationException.GeneralErrors.PROGRAM_CANCELED_AUTH_FLOW.code
                    val message = if (userCanceled || programCanceled) {
                        getString(R.string.error_login_cancelled)
                    } else {
                        // Falls back from the server's error description to the exception message,
                        // then to a generic string.
                        ex.errorDescription ?: ex.message ?: getString(R.string.error_authorization_failed)
                    }
                    error.value = message
                    if (!userCanceled && !programCanceled) {
                        lifecycleScope.launch {
                            Log.w(TAG, "Authorization failed: $message")
                        }
                    }
                    // Clearing the pending request keeps onResume from treating this flow as still
                    // open.
                    repo.clearPendingAuthRequest()
                    true
                } else if (resp == null) {
                    isBusy.value = false
                    error.value = getString(R.string.error_no_authorization_response)
                    repo.clearPendingAuthRequest()
                    true
                } else {
                    // isBusy stays true until the exchange callback in exchangeTokenSafely resets
                    // it.
                    isBusy.value = true
                    lifecycleScope.launch {
                        exchangeTokenSafely(resp)
                    }
                    true
                }
            } else {
                false
            }
        } catch (error: Throwable) {
            Log.e("MainActivity", "handleAuthIntent crashed", error)
            awaitingAuthorizationResult = false
            authFlowStartedAtElapsedRealtime = 0L
            isBusy.value = false
            this.error.value = error.message ?: getString(R.string.error_login_callback_failed)
            false
        }
    }

    internal companion object {
        private const val TAG = "MainActivity"
        /**
         * 5 * 60 * 1000 = 300,000 ms.
         */
        private const val APP_INACTIVITY_LOCK_MS = 5 * 60 * 1000L
    }

    internal enum class AuthRoute {
        LOGIN,
        REGISTER_PICK,
        REGISTER_CUSTOMER,
        REGISTER_ORG,
        REGISTER_DONE,
    }

    internal enum class CustomerLoginRoute {
        FIRST_TIME,
        REMEMBERED_UNLOCK,
        REMEMBERED_REAUTH,
    }

    internal data class RegistrationDone(
        val title: String,
        val body: String,
        val reference: String? = null,
    )

    internal fun loginSecurityPortal(): String {
        return "customer-mobile-android"
    }

    /**
     * On an exchange exception, only a generic error is shown and the exception detail is dropped.
     * On success, a rejected session has isBusy cleared by
     * ensureSessionMatchesCurrentAppAfterAuthentication, so this method only resets it on the
     * accepted path.
     */
    internal fun exchangeTokenSafely(authResponse: net.openid.appauth.AuthorizationResponse) {
        repo.exchangeToken(
            authResponse,
            { _, exception ->
                lifecycleScope.launch {
                    if (exception != null) {
                        isBusy.value = false
                        error.value = getString(R.string.error_authorization_failed)
                        return@launch
                    }
                    if (!ensureSessionMatchesCurrentAppAfterAuthentication()) {
                        return@launch
                    }
                    isLoggedIn.value = true
                    isBusy.value = false
                }
            }
        )
    }

    // Key used to ignore repeated delivery of the same auth callback.
    private fun buildAuthResultKey(
        intent: Intent,
        resp: net.openid.appauth.AuthorizationResponse?,
        ex: net.openid.appauth.AuthorizationException?,
    ): String? {
        // The key is chosen in priority order: the redirect URI, then code and state, then the
        // exception fields. Example: no data URI, code "abc" and a null state give "resp:abc:".
        intent.dataString?.trim()?.takeIf { it.isNotBlank() }?.let { uri ->
            return "uri:$uri"
        }
        if (resp != null) {
            val code = resp.authorizationCode?.trim().orEmpty()
            val state = resp.state?.trim().orEmpty()
            if (code.isNotBlank() || state.isNotBlank()) {
                return "resp:$code:$state"
            }
        }
        if (ex != null) {
            return "ex:${ex.type}:${ex.code}:${ex.error ?: ""}:${ex.errorDescription ?: ""}"
        }
        return null
    }

    /**
     * The summary's image URL is stored first. The customer profile is then tried, falling back to
     * the onboarding profile when it returns null. The chosen URL is cached as an image snapshot
     * fetched with a fresh access token, and finally the remembered-customer record is rewritten
     * from the summary.
     */
    internal suspend fun warmAuthenticatedProfileCache(apiBaseUrl: String) {
        val profileStore = AppUiPreferencesStore(this)
        val rememberedCustomerStore = RememberedCustomerStore(this)
        val organizationScopeStore = OrganizationScopeStore(this)
        val userSummary = repo.currentUserSummary()
        val resolvedImageUrl = userSummary?.profileImageUrl
        profileStore.writeProfileImageUrl(resolvedImageUrl)
        val api = CoreApiClient(
            apiBaseUrl,
            FreshAccessTokenProvider(this),
            ForceRefreshAccessToken(this)::invoke,
            organizationIdProvider = { organizationScopeStore.readOrganizationId() },
            auditHeadersProvider = AuditHeadersProvider(this)::invoke,
        )
        val result = runCatching {
            api.getMyCustomerProfile() ?: api.getMyOnboardingProfile()
        }.mapCatching { profile ->
            profile?.profileImageUrl
        }
        if (result.isSuccess) {
            // When the fetch succeeds but yields no URL, the stored URL is written back unchanged.
            // When it fails, nothing is written.
            profileStore.writeProfileImageUrl(result.getOrNull() ?: profileStore.readProfileImageUrl())
        }
        result.exceptionOrNull()?.let { error ->
            Log.w("MainActivity", "Failed to warm authenticated profile cache: ${error.message}", error)
        }
        // Prefers the fetched URL, then the stored one, then the summary's URL.
        val finalImageUrl = result.getOrNull() ?: profileStore.readProfileImageUrl() ?: resolvedImageUrl
        cacheProfileImageSnapshot(
            context = this,
            imageUrl = finalImageUrl,
            apiBaseUrl = apiBaseUrl,
        ) {
            repo.freshAccessToken()
        }
        // The remembered account is written only when a user summary exists and createAccount
        // returns an account.
        userSummary?.let { user ->
            RememberedCustomerStore.createAccount(
                user = user,
                profileImageUrl = profileStore.readProfileImageUrl(),
                profileImageDataUri = profileStore.readProfileImageDataUri(),
            )?.let(rememberedCustomerStore::write)
        }
    }

    private fun bootstrapRememberedCustomerFromCachedSession(
        rememberedCustomerStore: RememberedCustomerStore,
    ) {
        // Returns without writing anything if there is no current user or createAccount returns
        // null.
        val user = repo.currentUserSummary() ?: return
        val profileStore = AppUiPreferencesStore(this)
        val account = RememberedCustomerStore.createAccount(
            user = user,
            profileImageUrl = profileStore.readProfileImageUrl(),
            profileImageDataUri = profileStore.readProfileImageDataUri(),
        ) ?: return
        rememberedCustomerStore.write(account)
        Log.i("MainActivity", "Bootstrapped remembered customer snapshot from cached auth state")
    }

    /**
     * The synchronous check used before the UI exists. It logs out, clears the organization scope
     * and shows the login prompt text, but unlike the suspend variant below it leaves isBusy
     * untouched.
     */
    private fun ensureSessionMatchesCurrentApp(): Boolean {
        if (repo.isSessionCompatibleWithCurrentApp()) {
            return true
        }
        Log.w("MainActivity", "Rejecting incompatible authenticated session for current app flavor")
        repo.logout()
        OrganizationScopeStore(this).clear()
        isLoggedIn.value = false
        error.value = getString(R.string.customer_login_primary_body)
        return false
    }

    /**
     * Same rejection as ensureSessionMatchesCurrentApp, but it also clears isBusy because it ends
     * an operation that had set that flag.
     */
    internal suspend fun ensureSessionMatchesCurrentAppAfterAuthentication(): Boolean {
        if (repo.isSessionCompatibleWithCurrentApp()) {
            return true
        }
        Log.w("MainActivity", "Rejecting incompatible authenticated session for current app flavor")
        repo.logout()
        OrganizationScopeStore(this).clear()
        isLoggedIn.value = false
        isBusy.value = false
        error.value = getString(R.string.customer_login_primary_body)
        return false
    }

    override fun onDestroy() {
        // The repository is disposed before the superclass teardown.
        repo.dispose()
        super.onDestroy()
    }
}

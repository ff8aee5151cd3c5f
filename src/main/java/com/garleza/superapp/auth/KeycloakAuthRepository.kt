/*
 * Manages the app's OpenID Connect session against a Keycloak realm through AppAuth: browser
 * login, a direct password grant, token refresh, SSO logout, and reading identity and roles from
 * token claims. Session state lives in memoryState, backed by the AuthStateStore, and
 * currentAuthState is the read path that drops any state whose endpoints no longer match the
 * configured issuer. freshAccessToken and forceRefreshAccessToken serialize refreshes on one mutex
 * and reuse a cached token that is still unexpired when a refresh fails. freshAccessToken also
 * falls back from a direct refresh to an AppAuth refresh. Both check the token they return against
 * the configured issuer and client, and clear the session on a mismatch. Logout clears local state
 * first and ends the SSO session on the network afterwards, keeping the target pending until that
 * call reports completion.
 */
package com.garleza.superapp.auth

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Base64
import android.util.Log
import androidx.browser.customtabs.CustomTabsIntent
import com.garleza.superapp.BuildConfig
import com.garleza.superapp.R
import com.garleza.superapp.model.WorkspaceRole
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse
import net.openid.appauth.browser.BrowserAllowList
import net.openid.appauth.browser.BrowserMatcher
import net.openid.appauth.browser.BrowserSelector
import net.openid.appauth.browser.ExactBrowserMatcher
import net.openid.appauth.browser.VersionedBrowserMatcher
import org.json.JSONObject

/**
 * Takes the Android context, used for resources, browser lookup and PendingIntents, and the store
 * that keeps AuthState between launches. store is internal, so other code in the module can reach
 * the same store.
 */
class KeycloakAuthRepository(
    private val context: Context,
    internal val store: AuthStateStore
) {
    /**
     * Must stay declared above appAuthConfig. Kotlin runs property initializers in declaration
     * order, and buildBrowserMatcher logs with this tag while appAuthConfig is being built during
     * construction.
     */
    internal val logTag = "KeycloakAuth"

    /**
     * Lazy, so the OIDC resources are read on first use, for example the first buildServiceConfig
     * or clientId lookup, and not while the repository is constructed.
     */
    internal val oidcConfig by lazy { OidcConfig.fromResources(context) }
    /**
     * Read once at construction. It feeds the AppAuth connection builder, and it also decides
     * whether plain-http SSO logout endpoints are accepted, but only in debug builds.
     */
    private val allowInsecureHttpOidc =
        context.resources.getBoolean(R.bool.allow_insecure_http_oidc)
    /**
     * In-memory copy of the session. Null means the next currentAuthState call falls back to the
     * store, and a compatible persisted state read there is cached back into this field.
     */
    internal var memoryState: AuthState? = null
    /**
     * Set whenever an interactive login request is built or launched. It is cleared by
     * clearLocalSession and clearPendingAuthRequest, and hasPendingAuthRequest reports it.
     */
    private var pendingAuthRequest: AuthorizationRequest? = null
    /**
     * Volatile because the logout thread and callers on other threads read and write it. Clearing
     * goes through a synchronized compare-and-clear, so a newer target stored by a later logout is
     * not wiped by an older call's completion.
     */
    @Volatile
    private var pendingSsoLogoutTarget: SsoLogoutTarget? = null
    /**
     * The same scope is sent in authorization requests, manual refresh requests and the password
     * grant. offline_access is the standard OIDC scope that asks the server for a refresh token
     * usable without the user present.
     */
    internal val mobileScope = "openid profile email offline_access"

    /**
     * Runs during construction, through appAuthConfig, to pick the browser AppAuth opens for
     * login. It pins one installed browser when a preferred package is found and otherwise returns
     * a broader allow list.
     */
    private fun buildBrowserMatcher(): BrowserMatcher {
        val installedBrowsers = BrowserSelector.getAllBrowsers(context)
        Log.i(
            logTag,
            "Installed auth browsers: ${installedBrowsers.joinToString(transform = BrowserDescriptorLabel)}"
        )

        // Each package is checked first with Custom Tabs support, then without it, and Chrome
        // comes before Firefox, which comes before Samsung Internet. For example, with Chrome
        // installed without Custom Tabs and Firefox with them, Chrome is still chosen, because
        // both Chrome checks run before any Firefox check.
        val preferredBrowser =
            installedBrowsers.firstOrNull { browser ->
                browser.packageName == "com.android.chrome" && browser.useCustomTab
            }
                ?: installedBrowsers.firstOrNull { browser ->
                    browser.packageName == "com.android.chrome"
                }
                ?: installedBrowsers.firstOrNull { browser ->
                    browser.packageName == "org.mozilla.firefox" && browser.useCustomTab
                }
                ?: installedBrowsers.firstOrNull { browser ->
                    browser.packageName == "org.mozilla.firefox"
                }
                ?: installedBrowsers.firstOrNull { browser ->
                    browser.packageName == "com.sec.android.app.sbrowser" && browser.useCustomTab
                }
                ?: installedBrowsers.firstOrNull { browser ->
                    browser.packageName == "com.sec.android.app.sbrowser"
                }

        if (preferredBrowser != null) {
            Log.i(
                logTag,
                "Using preferred auth browser ${preferredBrowser.packageName} customTab=${preferredBrowser.useCustomTab}"
            )
            // ExactBrowserMatcher matches only this descriptor, so AppAuth uses this exact browser
            // and tab mode.
            return ExactBrowserMatcher(preferredBrowser)
        }

        Log.w(
            logTag,
            "Preferred Chrome/Firefox auth browsers unavailable; falling back to generic allow list"
        )
        // Reached only when none of the three packages is installed. AppAuth then takes the first
        // installed browser that any of these versioned matchers accepts.
        return BrowserAllowList(
            VersionedBrowserMatcher.CHROME_CUSTOM_TAB,
            VersionedBrowserMatcher.FIREFOX_CUSTOM_TAB,
            VersionedBrowserMatcher.CHROME_BROWSER,
            VersionedBrowserMatcher.FIREFOX_BROWSER,
            VersionedBrowserMatcher.SAMSUNG_CUSTOM_TAB,
            VersionedBrowserMatcher.SAMSUNG_BROWSER
        )
    }

    /**
     * Built at construction with the insecure-http flag and the chosen browser matcher. Every
     * token call and authorization launch made through service uses this configuration.
     */
    private val appAuthConfig = AppAuthConfiguration.Builder()
        .setConnectionBuilder(DevAwareConnectionBuilder(allowInsecureHttpOidc))
        .setBrowserMatcher(buildBrowserMatcher())
        .build()

    /**
     * Owns AppAuth's browser and connection resources for the repository's lifetime. dispose
     * releases it.
     */
    private val service: AuthorizationService = AuthorizationService(context, appAuthConfig)
    /**
     * Serializes token refreshes between freshAccessToken and forceRefreshAccessToken. A coroutine
     * Mutex is not reentrant, so code running while holding it must not lock it again.
     */
    private val tokenRefreshMutex = Mutex()
    /**
     * Launches the callback-style wrappers. Their callbacks therefore run on the main thread, and
     * the SupervisorJob keeps one failed launch from cancelling the others.
     */
    private val callbackScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * The read path for the session: memory first, then the store. A state whose stored endpoints
     * differ from those built from the current OidcConfig is discarded rather than returned. When
     * nothing usable is found, the result is a new empty AuthState that is not saved.
     */
    fun currentAuthState(): AuthState {
        memoryState?.let { state ->
            if (isStoredServiceConfigCompatible(state)) {
                return state
            }
            Log.w(logTag, "In-memory auth state points at a different issuer; clearing it for the current build config")
            // clearLocalSession also clears the store and pendingAuthRequest. Execution then falls
            // through to the store read below.
            clearLocalSession()
        }
        store.read()?.let { persisted ->
            if (!isStoredServiceConfigCompatible(persisted)) {
                Log.w(logTag, "Stored auth state points at a different issuer; clearing it for the current build config")
                // Only the store needs clearing here, because memoryState was either null or
                // already cleared above.
                store.clear()
                return AuthState()
            }
            // Caches the persisted state, so later calls skip the store until memoryState is
            // reset.
            memoryState = persisted
            return persisted
        }
        return AuthState()
    }

    /**
     * Requires an authorized state with an access token and a service configuration. Token expiry
     * is not checked here.
     */
    fun isLoggedIn(): Boolean {
        val state = currentAuthState()
        return state.isAuthorized && state.accessToken != null && state.authorizationServiceConfiguration != null
    }

    /**
     * Looser than isLoggedIn: any non-blank refresh or access token is enough, provided a service
     * configuration exists. restoreAuthenticatedSession uses it to tell a recoverable failure from
     * one that needs sign-in.
     */
    fun canRestoreSession(): Boolean {
        val state = currentAuthState()
        if (state.authorizationServiceConfiguration == null) return false
        return !state.refreshToken.isNullOrBlank() || !state.accessToken.isNullOrBlank()
    }

    /**
     * Non-suspending sign-out. It computes and remembers the SSO target before clearing local
     * state, because clearing removes the id token the target is built from.
     */
    fun logout() {
        val logoutTarget = rememberSsoLogoutTarget(memoryState ?: store.read())
        clearLocalSession()
        if (logoutTarget != null) {
            // A plain thread keeps the network call off the caller, so logout returns at once. Its
            // result only decides whether the pending target is cleared.
            Thread {
                if (endKeycloakSsoSessionForLogout(logoutTarget)) {
                    clearPendingSsoLogoutTarget(logoutTarget)
                }
            }.start()
        }
    }

    /**
     * Suspending sign-out that waits for the SSO call on Dispatchers.IO. A target left pending by
     * an earlier logout whose network call did not complete is retried here even after local
     * tokens are gone.
     */
    suspend fun logoutAndAwaitSsoEnd(): Boolean {
        val state = memoryState ?: store.read()
        val target = rememberSsoLogoutTarget(state) ?: pendingSsoLogoutTarget
        clearLocalSession()
        // Nothing to end on the server, so local sign-out alone counts as complete.
        if (target == null) return true
        val completed = withContext(Dispatchers.IO) {
            endKeycloakSsoSessionForLogout(target)
        }
        if (completed) clearPendingSsoLogoutTarget(target)
        return completed
    }

    /**
     * True while an SSO logout target is remembered and not yet reported as completed.
     */
    fun hasPendingSsoLogout(): Boolean = pendingSsoLogoutTarget != null

    /**
     * Leaves pendingSsoLogoutTarget alone, so a server logout still owed survives this local
     * reset.
     */
    fun clearLocalSession() {
        memoryState = null
        pendingAuthRequest = null
        store.clear()
    }

    fun dispose() {
        service.dispose()
    }

    /**
     * Needs a non-blank id token, which is sent as id_token_hint, and a logout endpoint that
     * SsoLogoutPolicy derives from the stored token endpoint. If either is missing, there is no
     * target.
     */
    private fun ssoLogoutTarget(state: AuthState?): SsoLogoutTarget? {
        if (state == null) return null
        val idToken = state.idToken
        if (idToken.isNullOrBlank()) return null

        val tokenEndpoint = state.authorizationServiceConfiguration?.tokenEndpoint?.toString()
        val endpoint = SsoLogoutPolicy.endpointFromTokenEndpoint(
            tokenEndpoint = tokenEndpoint,
            allowInsecureHttp = BuildConfig.DEBUG && allowInsecureHttpOidc
        ) ?: return null
        return SsoLogoutTarget(endpoint = endpoint, idToken = idToken)
    }

    /**
     * A target derived from this state replaces the pending one. If none can be derived, the
     * earlier pending target is returned, so a repeated logout can still end the server session.
     */
    private fun rememberSsoLogoutTarget(state: AuthState?): SsoLogoutTarget? {
        val target = ssoLogoutTarget(state)
        if (target != null) {
            pendingSsoLogoutTarget = target
        }
        return target ?: pendingSsoLogoutTarget
    }

    /**
     * Locks on the repository instance and clears only when the pending value still equals the
     * completed one.
     */
    private fun clearPendingSsoLogoutTarget(completed: SsoLogoutTarget) {
        synchronized(this) {
            if (pendingSsoLogoutTarget == completed) {
                pendingSsoLogoutTarget = null
            }
        }
    }

    /**
     * Returns true only when SsoLogoutPolicy accepts the response status. Any exception, including
     * a malformed URL or a timeout, is logged and turned into false, so logout never fails because
     * of this call.
     */
    internal fun endKeycloakSsoSession(target: SsoLogoutTarget): Boolean {
        return runCatching {
            // The id token is form-encoded into the query string, so characters reserved in URLs
            // are escaped.
            val url = URL("${target.endpoint}?id_token_hint=${urlEncodeForm(target.idToken)}")
            val connection = url.openConnection() as HttpURLConnection
            val statusCode = try {
                connection.requestMethod = "GET"
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                // Redirects are not followed, so the status judged is the logout endpoint's own,
                // for example a 302 rather than the page it points to.
                connection.instanceFollowRedirects = false
                connection.responseCode
            } finally {
                // Runs even when reading responseCode throws, so the connection is released on
                // every path.
                connection.disconnect()
            }
            val completed = SsoLogoutPolicy.isCompletedStatus(statusCode)
            if (completed) {
                Log.i(logTag, "Keycloak SSO session ended successfully")
            } else {
                Log.w(logTag, "Keycloak SSO logout returned HTTP $statusCode")
            }
            completed
        }.onFailure {
            Log.w(logTag, "Failed to end Keycloak SSO session (non-fatal): ${it.message}")
        }.getOrDefault(false)
    }

    /**
     * Returns an access token for a request. A cached token with more than 15 seconds left is used
     * without locking. Otherwise, under the mutex, it tries a direct refresh, then an AppAuth
     * refresh, and finally a cached token that is still unexpired. It throws
     * SessionExpiredException when the session is gone and IllegalStateException for failures that
     * may pass.
     */
    suspend fun freshAccessToken(): String {
        val state = currentAuthState()
        val cachedToken = state.accessToken?.takeIf { it.isNotBlank() }
        Log.i(
            logTag,
            "Attempting token refresh path accessTokenPresent=${cachedToken != null} refreshTokenPresent=${!state.refreshToken.isNullOrBlank()} accessExpiry=${state.accessTokenExpirationTime}"
        )
        // This path may return a token that needsTokenRefresh already flags, as long as more than
        // 15 seconds of validity remain.
        if (cachedToken != null && isAccessTokenStillUsable(state)) {
            if (state.needsTokenRefresh) {
                Log.i(logTag, "Using cached access token until it is close enough to expiry for refresh")
            } else {
                Log.i(logTag, "Using cached access token")
            }
            return requireConfiguredClientAccessToken(cachedToken)
        }
        val resolvedToken = tokenRefreshMutex.withLock {
            // Another caller may have refreshed while this one waited for the lock.
            val lockedState = currentAuthState()
            val lockedCachedToken = lockedState.accessToken?.takeIf { it.isNotBlank() }
            if (lockedCachedToken != null && isAccessTokenStillUsable(lockedState)) {
                Log.i(logTag, "Using token refreshed by another in-flight request")
                return@withLock lockedCachedToken
            }

            // The direct refresh is capped at 5 seconds. A timeout becomes a transient failure, so
            // the AppAuth fallback still gets a turn.
            val refreshResult = withTimeoutOrNull(5_000L) { refreshAccessTokenDirectForFresh(lockedState) }
                ?: TokenRefreshResult.TransientFailure("Timed out while refreshing your session.")
            if (refreshResult is TokenRefreshResult.Success) {
                return@withLock refreshResult.accessToken
            }
            Log.w(
                logTag,
                "Direct refresh did not yield a usable token; attempting AppAuth fallback result=${refreshResult::class.java.simpleName}",
                (refreshResult as? TokenRefreshResult.TransientFailure)?.cause
            )
            // The AppAuth attempt gets 7.5 seconds. If it times out, the direct result is used
            // instead. For example, a direct Expired followed by an AppAuth timeout ends in the
            // Expired branch.
            when (
                val fallbackResult = withTimeoutOrNull(7_500L) { refreshAccessTokenViaAppAuthForFresh(lockedState) }
                    ?: refreshResult
            ) {
                is TokenRefreshResult.Success -> fallbackResult.accessToken
                is TokenRefreshResult.Expired -> {
                    // Uses the weaker 2-second margin, because here the token only needs to
                    // survive the in-flight request.
                    if (lockedCachedToken != null && isAccessTokenUnexpired(lockedState)) {
                        Log.w(logTag, "Refresh reported expiry but cached token is still technically valid; using it for the in-flight request")
                        lockedCachedToken
                    } else {
                        throw SessionExpiredException(fallbackResult.message)
                    }
                }
                is TokenRefreshResult.TransientFailure -> {
                    if (lockedCachedToken != null && isAccessTokenUnexpired(lockedState)) {
                        Log.w(
                            logTag,
                            "Refresh failed but cached token is still technically valid; using it for the in-flight request"
                        )
                        lockedCachedToken
                    } else {
                        // Keeps the underlying cause, so callers and logs see why the refresh
                        // failed.
                        throw IllegalStateException(fallbackResult.message, fallbackResult.cause)
                    }
                }
            }
        }
        // The token is checked outside the lock. A token from another client clears the session
        // and throws SessionExpiredException.
        return requireConfiguredClientAccessToken(resolvedToken)
    }

    /**
     * Refreshes even when the cached token is still valid. There is a single direct attempt with a
     * 10-second cap and no AppAuth fallback. A cached token with more than 2 seconds left is the
     * last resort.
     */
    suspend fun forceRefreshAccessToken(): String {
        val resolvedToken = tokenRefreshMutex.withLock {
            val state = currentAuthState()
            // State is read after taking the lock, so a refresh that finished while this call
            // waited is the one refreshed again.
            when (val refreshResult = withTimeoutOrNull(10_000L) { refreshAccessTokenDirectForForce(state) }
                ?: TokenRefreshResult.TransientFailure("Timed out while refreshing your session.")) {
                is TokenRefreshResult.Success -> refreshResult.accessToken
                is TokenRefreshResult.Expired -> {
                    val cachedToken = state.accessToken?.takeIf { it.isNotBlank() }
                    if (cachedToken != null && isAccessTokenUnexpired(state)) {
                        Log.w(logTag, "Forced refresh reported expiry; falling back to technically valid cached access token")
                        cachedToken
                    } else {
                        throw SessionExpiredException(refreshResult.message)
                    }
                }
                is TokenRefreshResult.TransientFailure -> {
                    val cachedToken = state.accessToken?.takeIf { it.isNotBlank() }
                    if (cachedToken != null && isAccessTokenUnexpired(state)) {
                        Log.w(logTag, "Forced refresh failed; falling back to technically valid cached access token")
                        cachedToken
                    } else {
                        throw IllegalStateException(refreshResult.message, refreshResult.cause)
                    }
                }
            }
        }
        return requireConfiguredClientAccessToken(resolvedToken)
    }

    /**
     * Silent session check at start or resume. It needs a service configuration and an access
     * token from the configured client, and otherwise reports SIGN_IN_REQUIRED. A token that still
     * passes the refresh check counts as ACTIVE. Anything else goes through freshAccessToken.
     */
    suspend fun restoreAuthenticatedSession(): SessionRecoveryState {
        val state = currentAuthState()
        if (state.authorizationServiceConfiguration == null) {
            return SessionRecoveryState.SIGN_IN_REQUIRED
        }

        val cachedToken = state.accessToken?.takeIf { it.isNotBlank() }
        // A token from another client or issuer, or one that cannot be decoded, clears the whole
        // local session.
        if (cachedToken != null && !isAccessTokenFromConfiguredClient(cachedToken)) {
            Log.w(logTag, "Stored access token belongs to a different OAuth client; clearing it")
            clearLocalSession()
            return SessionRecoveryState.SIGN_IN_REQUIRED
        }

        // For example, a token with 10 seconds left that needsTokenRefresh flags fails both tests,
        // because the usable check wants more than 15 seconds, so it goes on to a refresh.
        if (cachedToken != null && (!state.needsTokenRefresh || isAccessTokenStillUsable(state))) {
            return SessionRecoveryState.ACTIVE
        }

        return try {
            if (freshAccessToken().isNotBlank()) {
                SessionRecoveryState.ACTIVE
            } else {
                SessionRecoveryState.SIGN_IN_REQUIRED
            }
        } catch (throwable: Throwable) {
            Log.w(logTag, "Silent session restore failed: ${throwable.message}", throwable)
            // An expired session always means sign-in. Any other error is RECOVERABLE_FAILURE
            // while a refresh or access token is still stored.
            when {
                throwable is SessionExpiredException -> SessionRecoveryState.SIGN_IN_REQUIRED
                canRestoreSession() -> SessionRecoveryState.RECOVERABLE_FAILURE
                else -> SessionRecoveryState.SIGN_IN_REQUIRED
            }
        }
    }

    /**
     * Bridges AppAuth's callback-based token request into a suspend call. A missing refresh token,
     * or a request that cannot be built, resumes at once with Expired. The callback object
     * receives the continuation, this repository and the state.
     */
    internal suspend fun refreshAccessTokenViaAppAuth(state: AuthState): TokenRefreshResult {
        return suspendCancellableCoroutine { continuation ->
            val refreshToken = state.refreshToken?.takeIf { it.isNotBlank() }
            if (refreshToken == null) {
                continuation.resume(
                    TokenRefreshResult.Expired("Your session expired. Please sign in again.")
                )
                return@suspendCancellableCoroutine
            }

            val request = buildRefreshTokenRequest(
                state = state,
                refreshToken = refreshToken
            ) ?: run {
                continuation.resume(
                    TokenRefreshResult.Expired("Your session expired. Please sign in again.")
                )
                return@suspendCancellableCoroutine
            }

            // Exceptions thrown while submitting the request, before any callback, resume with a
            // transient failure.
            try {
                service.performTokenRequest(
                    request,
                    KeycloakAuthRepositoryRefreshAccessTokenViaAppAuthCallback(continuation, this@KeycloakAuthRepository, state)
                )
            } catch (throwable: Throwable) {
                continuation.resume(
                    TokenRefreshResult.TransientFailure(
                        "We couldn't refresh your session right now. Try again in a moment.",
                        throwable
                    )
                )
            }
        }
    }

    /**
     * Form encoding: for example "openid profile email" becomes "openid+profile+email". It is used
     * for both the logout query and the password-grant body.
     */
    internal fun urlEncodeForm(value: String): String =
        URLEncoder.encode(value, StandardCharsets.UTF_8.name())

    /**
     * Builds a refresh request, or returns null so the caller reports the session as expired.
     * AppAuth's own builder from the stored state is tried first. If it throws, a request is
     * assembled by hand from a service configuration and the configured client id.
     */
    internal fun buildRefreshTokenRequest(
        state: AuthState,
        refreshToken: String
    ): TokenRequest? {
        val directRequestFailures = mutableListOf<Throwable>()
        // The failure is kept only so it can be attached to the warning logged before the manual
        // build.
        runCatching { state.createTokenRefreshRequest() }
            .onFailure { directRequestFailures += it }
            .getOrNull()
            ?.let { return it }

        // The stored configuration is preferred. Otherwise one is rebuilt from oidcConfig, and if
        // that rebuild throws, the whole function returns null from inside the lambda.
        val configuration = state.authorizationServiceConfiguration
            ?: runCatching { buildServiceConfig(oidcConfig) }
                .onFailure {
                    Log.w(logTag, "Refresh request fallback could not rebuild the authorization service configuration", it)
                    return null
                }
                .getOrThrow()

        Log.w(
            logTag,
            "AppAuth could not build a refresh request from stored state; falling back to manual refresh request construction",
            directRequestFailures.firstOrNull()
        )
        // The manual request uses the refresh_token grant with mobileScope. If AppAuth's builder
        // rejects it, the function returns null.
        return runCatching {
            TokenRequest.Builder(
                configuration,
                oidcConfig.clientId
            ).setGrantType("refresh_token")
                .setRefreshToken(refreshToken)
                .setScope(mobileScope)
                .build()
        }.onFailure {
            Log.w(logTag, "Manual refresh request construction failed", it)
        }.getOrNull()
    }

    /**
     * Delay until a refresh should be scheduled. For example, a token expiring in 120000 ms with
     * the default 45000 ms skew gives 75000. A negative skew counts as 0, a past deadline gives 0,
     * and an unknown expiry gives the 4-minute default.
     */
    fun millisUntilRefreshWindow(clockSkewMs: Long = 45_000L, defaultMs: Long = 4 * 60_000L): Long {
        val expiresAt = currentAuthState().accessTokenExpirationTime ?: return defaultMs
        val remaining = expiresAt - System.currentTimeMillis() - clockSkewMs.coerceAtLeast(0L)
        return if (remaining > 0L) remaining else 0L
    }

    /**
     * Reuse test with a 15-second margin. No token means false. A token with no recorded expiry is
     * treated as usable. For example, 10000 ms remaining returns false.
     */
    private fun isAccessTokenStillUsable(
        state: AuthState,
        clockSkewMs: Long = 15_000L
    ): Boolean {
        val cachedToken = state.accessToken?.takeIf { it.isNotBlank() } ?: return false
        val expiresAt = state.accessTokenExpirationTime ?: return true
        val remainingMs = expiresAt - System.currentTimeMillis()
        if (remainingMs > clockSkewMs) {
            Log.i(logTag, "Cached access token still valid for ${remainingMs}")
            return true
        }
        Log.w(logTag, "Cached access token expired or too close to expiry for reuse tokenPresent=${cachedToken.isNotBlank()}")
        return false
    }

    /**
     * Same shape as isAccessTokenStillUsable, with a 2-second margin. It picks a last-resort
     * cached token when a refresh fails.
     */
    private fun isAccessTokenUnexpired(
        state: AuthState,
        minimumRemainingMs: Long = 2_000L
    ): Boolean {
        val cachedToken = state.accessToken?.takeIf { it.isNotBlank() } ?: return false
        val expiresAt = state.accessTokenExpirationTime ?: return true
        val remainingMs = expiresAt - System.currentTimeMillis()
        if (remainingMs > minimumRemainingMs) {
            Log.i(logTag, "Cached access token remains technically valid for ${remainingMs}")
            return true
        }
        Log.w(logTag, "Cached access token is no longer technically valid for fallback tokenPresent=${cachedToken.isNotBlank()}")
        return false
    }

    /**
     * Sorts AppAuth errors into Expired or TransientFailure by keyword. The error code,
     * description and message are joined and lowercased, then searched. For example, an error of
     * invalid_grant becomes Expired, while a connection failure without those words stays
     * transient and keeps the exception as its cause.
     */
    internal fun classifyAuthorizationException(ex: AuthorizationException): TokenRefreshResult {
        val normalized = buildString {
            append(ex.error.orEmpty())
            append(' ')
            append(ex.errorDescription.orEmpty())
            append(' ')
            append(ex.message.orEmpty())
        }.lowercase()
        return if (normalized.contains("invalid_grant") ||
            normalized.contains("refresh token") ||
            normalized.contains("session not active") ||
            normalized.contains("session expired")
        ) {
            TokenRefreshResult.Expired("Your session expired. Please sign in again.")
        } else {
            TokenRefreshResult.TransientFailure(
                "We couldn't refresh your session right now. Try again in a moment.",
                ex
            )
        }
    }

    /**
     * Maps a failed password grant to a user message. The first matching case wins, so a 401 whose
     * body says invalid_client still gets the credentials message.
     */
    internal fun resolveDirectLoginFailureMessage(statusCode: Int, responseBody: String): String {
        val normalized = responseBody.lowercase()
        return when {
            normalized.contains("invalid_grant") || statusCode == 401 ->
                "Invalid account credentials. Check your identifier and password."
            normalized.contains("unauthorized_client") ->
                "Sign in is not available for this environment yet."
            normalized.contains("invalid_client") ->
                "This app is not configured for sign in."
            normalized.contains("invalid_scope") ->
                "This environment rejected the requested sign-in access."
            else ->
                "Sign in failed. Try again."
        }
    }

    /**
     * Builds the login request and returns an intent for the caller to launch. Unlike
     * performAuthorizationRequest, it leaves receiving the result to the caller.
     */
    fun buildLoginIntent(
        config: OidcConfig,
        serviceConfig: AuthorizationServiceConfiguration,
        uiLocaleTag: String? = null,
        forceFreshLogin: Boolean = false,
        mode: OidcLoginMode = OidcLoginMode.STANDARD
    ): Intent {
        val req = applyInteractiveLoginParameters(
            builder = AuthorizationRequest.Builder(
                serviceConfig,
                config.clientId,
                "code",
                Uri.parse(config.redirectUri)
            ).setScope(mobileScope),
            uiLocaleTag = uiLocaleTag,
            forceFreshLogin = forceFreshLogin,
            mode = mode
        )
            .build()
        // Recorded before the intent is returned, so hasPendingAuthRequest is already true when
        // the browser opens.
        pendingAuthRequest = req
        val customTabsIntent = CustomTabsIntent.Builder()
            .setShowTitle(true)
            .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
            .build()
        return service.getAuthorizationRequestIntent(req, customTabsIntent)
    }

    /**
     * Resource-owner password grant posted straight to the token endpoint, with the tokens stored
     * as a normal AuthState. Blank input fails before any network call. Server errors map through
     * resolveDirectLoginFailureMessage, and any thrown error becomes one generic failure.
     */
    suspend fun loginWithPassword(identifier: String, password: String): Result<UserSummary> {
        return withContext(Dispatchers.IO) {
            // Only the identifier is trimmed. The password is sent exactly as entered.
            val normalizedIdentifier = identifier.trim()
            if (normalizedIdentifier.isBlank() || password.isBlank()) {
                return@withContext Result.failure(
                    IllegalArgumentException("Enter your account identifier and password.")
                )
            }

            // Endpoints come from buildServiceConfig, with no discovery request.
            val serviceConfig = buildServiceConfig(oidcConfig)
            val connection = (URL(serviceConfig.tokenEndpoint.toString()).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 5000
                readTimeout = 5000
                doOutput = true
                setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            }

            try {
                val body = buildString {
                    append("grant_type=password")
                    append("&client_id=${urlEncodeForm(oidcConfig.clientId)}")
                    append("&username=${urlEncodeForm(normalizedIdentifier)}")
                    append("&password=${urlEncodeForm(password)}")
                    append("&scope=${urlEncodeForm(mobileScope)}")
                }

                connection.outputStream.use { output ->
                    output.write(body.toByteArray(StandardCharsets.UTF_8))
                }

                val statusCode = connection.responseCode
                // Error bodies come from errorStream, which may be null. orEmpty then gives an
                // empty body, so only the status code drives the message.
                val responseText = (if (statusCode in 200..299) {
                    connection.inputStream
                } else {
                    connection.errorStream
                })?.bufferedReader()?.use { reader -> reader.readText() }.orEmpty()

                if (statusCode !in 200..299) {
                    return@withContext Result.failure(
                        IllegalStateException(
                            resolveDirectLoginFailureMessage(statusCode, responseText)
                        )
                    )
                }

                // The TokenRequest is never sent. It only gives TokenResponse.Builder the request
                // context it needs to parse the JSON.
                val json = JSONObject(responseText)
                val tokenRequest = TokenRequest.Builder(serviceConfig, oidcConfig.clientId)
                    .setGrantType("password")
                    .setScope(mobileScope)
                    .build()
                val authState = AuthState(serviceConfig)
                authState.update(TokenResponse.Builder(tokenRequest).fromResponseJson(json).build(), null)
                memoryState = authState
                // The state is kept in memory and the store before the access-token check, so a
                // response without an access token is still saved.
                store.write(authState)

                if (authState.accessToken.isNullOrBlank()) {
                    return@withContext Result.failure(
                        IllegalStateException("Sign in did not return an access token.")
                    )
                }

                // requireNotNull throws when neither token can be decoded, and the catch below
                // turns that into the generic failure.
                Result.success(requireNotNull(currentUserSummary()))
            } catch (throwable: Throwable) {
                Log.e(logTag, "Direct password login failed: ${throwable.message}", throwable)
                Result.failure(
                    IllegalStateException(
                        "Sign in failed before reaching the Emali server."
                    )
                )
            } finally {
                // Runs on every path, including the early failure returns inside the try.
                connection.disconnect()
            }
        }
    }

    /**
     * The password sign-in for the login screens: the callback runs on the main thread with the
     * outcome and, on failure, the message to show. A successful sign-in is remembered, so the
     * next start offers this customer the unlock and re-auth screens.
     */
    fun signInWithPassword(identifier: String, password: String, onResult: (Boolean, String?) -> Unit) {
        callbackScope.launch {
            // The Result of this call decides both whether the customer is remembered and what the
            // callback reports.
            val result = loginWithPasswordDirect(identifier, password)
            // createAccount may yield null, in which case nothing is written. The write finishes
            // before onResult runs.
            result.getOrNull()?.let { user ->
                RememberedCustomerStore.createAccount(user, user.profileImageUrl, profileImageDataUri = null)
                    ?.let(RememberedCustomerStore(context)::write)
            }
            onResult(result.isSuccess, result.exceptionOrNull()?.message)
        }
    }

    /**
     * The silent restore for the unlock and foreground paths: true while the session is usable,
     * including a refresh that failed for now but may succeed later.
     */
    fun restoreSession(onResult: (Boolean) -> Unit) {
        callbackScope.launch {
            onResult(restoreAuthenticatedSession() != SessionRecoveryState.SIGN_IN_REQUIRED)
        }
    }

    /** Sign-out: the local tokens go at once and the Keycloak SSO session is ended behind. */
    fun clearTokens() = logout()

    /**
     * Launches the login through AppAuth with PendingIntents. AppAuth delivers the outcome to
     * completionActivity, and a cancel goes to cancellationActivity when one is given.
     */
    fun performAuthorizationRequest(
        config: OidcConfig,
        serviceConfig: AuthorizationServiceConfiguration,
        completionActivity: Class<*>,
        cancellationActivity: Class<*>? = null,
        uiLocaleTag: String? = null,
        forceFreshLogin: Boolean = false,
        mode: OidcLoginMode = OidcLoginMode.STANDARD
    ) {
        val req = applyInteractiveLoginParameters(
            builder = AuthorizationRequest.Builder(
                serviceConfig,
                config.clientId,
                "code",
                Uri.parse(config.redirectUri)
            ).setScope(mobileScope),
            uiLocaleTag = uiLocaleTag,
            forceFreshLogin = forceFreshLogin,
            mode = mode
        )
            .build()
        pendingAuthRequest = req
        val customTabsIntent = CustomTabsIntent.Builder()
            .setShowTitle(true)
            .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
            .build()
        // Android 12 and later require an explicit mutability flag. The completion intent is
        // mutable so the authorization result can be added to it when it is delivered.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        // Request codes 0 and 1 keep the two PendingIntents distinct, so FLAG_UPDATE_CURRENT does
        // not make one replace the other.
        val completionIntent = PendingIntent.getActivity(
            context,
            0,
            Intent(context, completionActivity)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP),
            flags
        )
        val cancellationIntent = cancellationActivity?.let { activityClass ->
            PendingIntent.getActivity(
                context,
                1,
                Intent(context, activityClass)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP),
                flags
            )
        }
        service.performAuthorizationRequest(
            req,
            completionIntent,
            cancellationIntent,
            customTabsIntent
        )
    }

    fun hasPendingAuthRequest(): Boolean = pendingAuthRequest != null

    fun clearPendingAuthRequest() {
        pendingAuthRequest = null
    }

    /**
     * Derives Keycloak's endpoints from the issuer without discovery. For example, an issuer
     * ending in /realms/r gives /realms/r/protocol/openid-connect/auth and
     * /realms/r/protocol/openid-connect/token.
     */
    fun buildServiceConfig(config: OidcConfig): AuthorizationServiceConfiguration {
        val issuer = normalizeIssuer(config.issuer)
        val authEndpoint = Uri.parse("$issuer/protocol/openid-connect/auth")
        val tokenEndpoint = Uri.parse("$issuer/protocol/openid-connect/token")
        return AuthorizationServiceConfiguration(authEndpoint, tokenEndpoint)
    }

    /**
     * A state with no service configuration is compatible. Otherwise both stored endpoints must
     * equal freshly built ones after whitespace trimming.
     */
    private fun isStoredServiceConfigCompatible(state: AuthState): Boolean {
        val stored = state.authorizationServiceConfiguration ?: return true
        val expected = buildServiceConfig(oidcConfig)
        return normalizeEndpoint(stored.authorizationEndpoint.toString()) ==
            normalizeEndpoint(expected.authorizationEndpoint.toString()) &&
            normalizeEndpoint(stored.tokenEndpoint.toString()) ==
            normalizeEndpoint(expected.tokenEndpoint.toString())
    }

    /**
     * Trims whitespace only, so a trailing slash still counts as a different endpoint.
     */
    private fun normalizeEndpoint(endpoint: String): String =
        endpoint.trim().trimEnd()

    /**
     * Reduces a configured issuer to scheme, authority and realm path. For example, an issuer
     * given as /realms/r/protocol/openid-connect/token on a host becomes that host plus /realms/r,
     * so the endpoint suffixes are never doubled.
     */
    private fun normalizeIssuer(rawIssuer: String): String {
        val parsed = Uri.parse(rawIssuer.trim())
        val scheme = parsed.scheme?.trim().orEmpty()
        val authority = parsed.encodedAuthority?.trim().orEmpty()
        val originalPath = parsed.encodedPath?.trim().orEmpty()
        // Without both a scheme and an authority, the trimmed raw string is returned as it is.
        if (scheme.isBlank() || authority.isBlank()) {
            return rawIssuer.trim().trimEnd()
        }

        val sanitizedPath = originalPath
            .substringBefore("/protocol/openid-connect")
            .trimEnd()
        return if (sanitizedPath.isBlank()) {
            "$scheme://$authority"
        } else {
            "$scheme://$authority$sanitizedPath"
        }
    }

    /**
     * Adds Keycloak-specific login options to a request builder. PASSKEY_SIGN_IN and
     * forceFreshLogin ask for prompt=login. REGISTER_PASSKEY adds a kc_action, and a locale tag is
     * sent both as ui_locales and as kc_locale.
     */
    private fun applyInteractiveLoginParameters(
        builder: AuthorizationRequest.Builder,
        uiLocaleTag: String?,
        forceFreshLogin: Boolean,
        mode: OidcLoginMode
    ): AuthorizationRequest.Builder {
        if (forceFreshLogin || mode == OidcLoginMode.PASSKEY_SIGN_IN) {
            builder.setPrompt(AuthorizationRequest.Prompt.LOGIN)
        }

        val additionalParameters = linkedMapOf<String, String>()
        if (mode == OidcLoginMode.REGISTER_PASSKEY) {
            additionalParameters["kc_action"] = "webauthn-register-passwordless"
        }

        val normalizedLocale = uiLocaleTag?.trim().orEmpty()
        if (normalizedLocale.isNotBlank()) {
            builder.setUiLocales(normalizedLocale)
            additionalParameters["kc_locale"] = normalizedLocale
        }

        if (additionalParameters.isEmpty()) {
            return builder
        }

        // If AppAuth rejects the extra parameters, only they are dropped. The prompt and
        // ui_locales already set on the builder stay.
        return runCatching {
            builder.setAdditionalParameters(additionalParameters)
        }.getOrElse {
            Log.w(
                logTag,
                "Skipping optional Keycloak auth parameters due to strict AppAuth parameter validation",
                it
            )
            builder
        }
    }

    /**
     * True when some installed activity can open the authorization endpoint as a browsable VIEW
     * intent.
     */
    fun canOpenAuthorizationInBrowser(
        config: OidcConfig,
        serviceConfig: AuthorizationServiceConfiguration
    ): Boolean {
        val i = Intent(Intent.ACTION_VIEW, serviceConfig.authorizationEndpoint)
            .addCategory(Intent.CATEGORY_BROWSABLE)
        return i.resolveActivity(context.packageManager) != null
    }

    fun canHandle(intent: Intent): Boolean = intent.resolveActivity(context.packageManager) != null

    /**
     * Reads both outcomes from the returned intent independently. The caller decides from which
     * one is non-null.
     */
    fun parseAuthResponse(intent: Intent): Pair<AuthorizationResponse?, AuthorizationException?> {
        return AuthorizationResponse.fromIntent(intent) to AuthorizationException.fromIntent(intent)
    }

    /**
     * Roles come only from the current access token. No token means an empty set.
     */
    fun currentKeycloakRoles(): Set<String> {
        val accessToken = currentAuthState().accessToken ?: return emptySet()
        return extractRolesFromJwt(accessToken)
    }

    /**
     * Claims from the id token take precedence and the access token fills gaps. The result is null
     * only when neither token decodes.
     */
    fun currentUserSummary(): UserSummary? {
        val state = currentAuthState()
        val accessClaims = decodeJwtClaims(state.accessToken)
        val idClaims = decodeJwtClaims(state.idToken)
        if (accessClaims == null && idClaims == null) return null
        return extractUserSummary(primaryClaims = idClaims, fallbackClaims = accessClaims)
    }

    /**
     * Collects identifiers from both tokens, dropping blanks. Values are lowercased with
     * Locale.ROOT, so an email in any case and the same sub from both tokens each become one key.
     */
    fun currentNotificationRecipientKeys(): Set<String> {
        val state = currentAuthState()
        val accessClaims = decodeJwtClaims(state.accessToken)
        val idClaims = decodeJwtClaims(state.idToken)
        return listOf(
            idClaims?.optString("sub"),
            accessClaims?.optString("sub"),
            idClaims?.optString("preferred_username"),
            accessClaims?.optString("preferred_username"),
            idClaims?.optString("phone_number"),
            accessClaims?.optString("phone_number"),
            idClaims?.optString("email"),
            accessClaims?.optString("email"),
            idClaims?.optString("keycloak_user_id"),
            accessClaims?.optString("keycloak_user_id")
        ).mapNotNull { value ->
            value?.trim()?.takeIf { it.isNotBlank() }?.lowercase(Locale.ROOT)
        }.toSet()
    }

    fun currentWorkspaceRoles(): List<WorkspaceRole> {
        return WorkspaceRole.forApplication(
            roles = currentKeycloakRoles(),
            businessApp = false
        )
    }

    /**
     * A session without an access token passes. Otherwise the token must come from the configured
     * client and its roles must include CUSTOMER.
     */
    fun isSessionCompatibleWithCurrentApp(): Boolean {
        val state = currentAuthState()
        val accessToken = state.accessToken
        if (accessToken.isNullOrBlank()) return true

        val compatibleClient = isAccessTokenFromConfiguredClient(accessToken)
        val compatibleWorkspace = WorkspaceRole.CUSTOMER in currentWorkspaceRoles()
        val compatible = compatibleClient && compatibleWorkspace
        if (BuildConfig.DEBUG) {
            Log.println(
                if (compatible) Log.INFO else Log.WARN,
                logTag,
                "Mobile session compatibility businessApp=false " +
                    "client=$compatibleClient workspace=$compatibleWorkspace compatible=$compatible " +
                    describeSessionForLogs(state)
            )
        }
        return compatible
    }

    /**
     * True when the roles mapped from the current token include any of these four workspace roles.
     */
    fun hasBusinessWorkspaceAccess(): Boolean {
        return currentWorkspaceRoles().any {
            it == WorkspaceRole.ORGANIZATION ||
                it == WorkspaceRole.AGENT ||
                it == WorkspaceRole.MERCHANT ||
                it == WorkspaceRole.BILLER
        }
    }

    /**
     * Exchanges an authorization code for tokens. Failures before the request is sent are reported
     * through onComplete as PROGRAM_CANCELED_AUTH_FLOW, so the callback runs on every path.
     */
    fun exchangeToken(
        authResponse: AuthorizationResponse,
        onComplete: (TokenResponse?, AuthorizationException?) -> Unit
    ) {
        val request = try {
            authResponse.createTokenExchangeRequest()
        } catch (t: Throwable) {
            onComplete(
                null,
                AuthorizationException.fromTemplate(
                    AuthorizationException.GeneralErrors.PROGRAM_CANCELED_AUTH_FLOW,
                    t
                )
            )
            return
        }
        try {
            service.performTokenRequest(request) { resp, ex ->
                val state = AuthState(authResponse, null)
                state.update(resp, ex)
                memoryState = state
                store.write(state)
                val refreshTokenPresent = !state.refreshToken.isNullOrBlank()
                val accessTokenPresent = !state.accessToken.isNullOrBlank()
                Log.i(
                    logTag,
                    "Token exchange completed refreshTokenPresent=$refreshTokenPresent accessTokenPresent=$accessTokenPresent scope=${state.scope} ${describeSessionForLogs(state)}"
                )
                onComplete(resp, ex)
            }
        } catch (t: Throwable) {
            onComplete(
                null,
                AuthorizationException.fromTemplate(
                    AuthorizationException.GeneralErrors.PROGRAM_CANCELED_AUTH_FLOW,
                    t
                )
            )
        }
    }

    /**
     * Uses OIDC discovery from the issuer, unlike buildServiceConfig, which derives the endpoints
     * locally.
     */
    fun fetchServiceConfig(
        config: OidcConfig,
        onComplete: (AuthorizationServiceConfiguration?, AuthorizationException?) -> Unit
    ) {
        AuthorizationServiceConfiguration.fetchFromIssuer(Uri.parse(config.issuer)) { serviceConfig, ex ->
            onComplete(serviceConfig, ex)
        }
    }

    /**
     * Decodes the access token payload and collects realm roles and per-client roles for
     * MobileSessionIdentityPolicy to combine against the configured client id. Any decoding or
     * parsing error gives an empty set.
     */
    private fun extractRolesFromJwt(token: String): Set<String> {
        val parts = token.split(".")
        if (parts.size < 2) return emptySet()
        return runCatching {
            val payloadBytes = Base64.decode(
                parts[1],
                Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
            )
            val payload = JSONObject(String(payloadBytes, Charsets.UTF_8))
            val realmRoles = mutableSetOf<String>()
            val resourceRolesByClient = mutableMapOf<String, MutableSet<String>>()

            payload.optJSONObject("realm_access")?.optJSONArray("roles")?.let { array ->
                for (i in 0 until array.length()) {
                    // Non-string entries become empty strings here rather than being skipped.
                    realmRoles += array.optString(i, "")
                }
            }

            payload.optJSONObject("resource_access")?.let { resourceAccess ->
                val keys = resourceAccess.keys()
                while (keys.hasNext()) {
                    val clientKey = keys.next()
                    // Clients whose entry is not an object, or has no roles array, are skipped.
                    val clientAccess = resourceAccess.optJSONObject(clientKey) ?: continue
                    val roleArray = clientAccess.optJSONArray("roles") ?: continue
                    val roles = resourceRolesByClient.getOrPut(clientKey) { linkedSetOf() }
                    for (i in 0 until roleArray.length()) {
                        roles += roleArray.optString(i, "")
                    }
                }
            }

            MobileSessionIdentityPolicy.effectiveRoles(
                realmRoles = realmRoles,
                resourceRolesByClient = resourceRolesByClient,
                expectedClientId = oidcConfig.clientId
            )
        }.getOrDefault(emptySet())
    }

    /**
     * Requires the issuer claim and the azp or client_id claim to match the configuration through
     * MobileSessionIdentityPolicy. An undecodable token fails.
     */
    private fun isAccessTokenFromConfiguredClient(token: String): Boolean {
        val claims = decodeJwtClaims(token) ?: return false
        return MobileSessionIdentityPolicy.isExpectedIssuer(
            oidcConfig.issuer,
            claims.optString("iss")
        ) &&
            MobileSessionIdentityPolicy.isExpectedAuthorizedParty(
                oidcConfig.clientId,
                claims.optString("azp"),
                claims.optString("client_id")
            )
    }

    /**
     * Gate on every token handed out. A mismatch clears the local session and throws
     * SessionExpiredException, which restoreAuthenticatedSession maps to SIGN_IN_REQUIRED.
     */
    private fun requireConfiguredClientAccessToken(token: String): String {
        if (!isAccessTokenFromConfiguredClient(token)) {
            Log.w(logTag, "Refusing access token issued to a different OAuth client")
            clearLocalSession()
            throw SessionExpiredException("This session belongs to another Emali application. Sign in again.")
        }
        return token
    }

    /**
     * Builds a one-line debug description with the username and sorted roles. Release builds get
     * an empty string, so callers can append it unconditionally.
     */
    private fun describeSessionForLogs(state: AuthState): String {
        if (!BuildConfig.DEBUG) return ""
        val accessClaims = decodeJwtClaims(state.accessToken)
        val rawAccessToken = state.accessToken?.takeIf { it.isNotBlank() }
        val roles = rawAccessToken?.let { extractRolesFromJwt(it) }.orEmpty().sorted()
        val audience = accessClaims?.opt("")?.toString()
        val azp = accessClaims?.optString("")?.takeIf { it.isNotBlank() }
        val username = accessClaims?.optString("preferred_username")?.takeIf { it.isNotBlank() }
        return "subject=${username ?: "unknown"}" + "" + (azp ?: "unknown") + "" + (audience ?: "unknown") + " roles=$roles"
    }

    /**
     * Reads the second dot-separated segment as unpadded base64url JSON. Null, blank or
     * single-segment tokens and any decode error give null.
     */
    internal fun decodeJwtClaims(token: String?): JSONObject? {
        if (token.isNullOrBlank()) return null
        val parts = token.split(".")
        if (parts.size < 2) return null

        return runCatching {
            val payloadBytes = Base64.decode(
                parts[1],
                Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
            )
            JSONObject(String(payloadBytes, Charsets.UTF_8))
        }.getOrNull()
    }

    /**
     * Builds the profile shown in the app. Each field takes the first non-blank value, trying the
     * primary claims before the fallback claims.
     */
    internal fun extractUserSummary(
        primaryClaims: JSONObject?,
        fallbackClaims: JSONObject?
    ): UserSummary {
        val username = firstNonBlank(
            primaryClaims?.optString("preferred_username"),
            fallbackClaims?.optString("preferred_username")
        )
        val name = firstNonBlank(
            primaryClaims?.optString("name"),
            fallbackClaims?.optString("name")
        )
        val givenName = firstNonBlank(
            primaryClaims?.optString("given_name"),
            fallbackClaims?.optString("given_name")
        )
        val familyName = firstNonBlank(
            primaryClaims?.optString("family_name"),
            fallbackClaims?.optString("family_name")
        )
        val phone = firstNonBlank(
            primaryClaims?.optString("phone_number"),
            fallbackClaims?.optString("phone_number")
        )
        val email = firstNonBlank(
            primaryClaims?.optString("email"),
            fallbackClaims?.optString("email")
        )
        // A name claim wins. Next come given and family names joined by a space, then the
        // username, then the literal "Emali 2.0".
        val displayName = when {
            !name.isNullOrBlank() -> name
            givenName.isNullOrBlank() && familyName.isNullOrBlank() ->
                if (!username.isNullOrBlank()) username else "Emali 2.0"
            else -> listOfNotNull(givenName, familyName)
                .filter { it.isNotBlank() }
                .joinToString(" ")
                .ifBlank { username?.takeIf { it.isNotBlank() } ?: "Emali 2.0" }
        }
        // The claims are tried in this order, each primary before fallback. The first value
        // normalizeProfileImageClaim accepts is used.
        val profileImageUrl = listOf("picture", "profile_image", "avatar", "image", "photo")
            .flatMap { claim ->
                listOf(primaryClaims?.optString(claim), fallbackClaims?.optString(claim))
            }
            .mapNotNull { value -> normalizeProfileImageClaim(value) }
            .firstOrNull()
        // For contact display, phone is preferred, then email, then username. authIdentifier below
        // uses the reverse order.
        val identifier = phone?.takeIf { it.isNotBlank() }
            ?: email?.takeIf { it.isNotBlank() }
            ?: username?.takeIf { it.isNotBlank() }
        // keycloak_user_id is preferred, and sub is used only when neither token has it.
        val keycloakUserId = firstNonBlank(
            primaryClaims?.optString("keycloak_user_id"),
            fallbackClaims?.optString("keycloak_user_id"),
            primaryClaims?.optString("sub"),
            fallbackClaims?.optString("sub")
        )
        // First letters of at most two whitespace-separated words. For example, "mary ann lee"
        // gives "MA".
        val initials = Regex("\\s+").split(displayName.trim())
            .filter { it.isNotBlank() }
            .take(2)
            .mapNotNull { it.firstOrNull()?.toString() }
            .joinToString("")
            .ifBlank { displayName.take(1) }
            .uppercase()
        val subject = firstNonBlank(username, email, phone)
        return UserSummary(
            keycloakUserId = keycloakUserId,
            displayName = displayName,
            identifier = identifier,
            initials = initials,
            authIdentifier = subject,
            profileImageUrl = profileImageUrl
        )
    }

    /**
     * Returns the first non-blank value, trimmed. For example, ("", " bob ") gives "bob", and
     * all-blank or null input gives null.
     */
    private fun firstNonBlank(vararg values: String?): String? {
        return values.firstOrNull { !it.isNullOrBlank() }?.trim()?.takeIf { it.isNotBlank() }
    }

    /**
     * Keeps absolute http, https and data:image values as they are. Protocol-relative values get
     * https added, for example //host/a.png. Paths starting with / are kept, and anything else is
     * rejected.
     */
    private fun normalizeProfileImageClaim(value: String?): String? {
        val normalized = value?.trim()?.takeIf { it.isNotBlank() } ?: return null
        return when {
            normalized.startsWith("http://", ignoreCase = true) ||
                normalized.startsWith("https://", ignoreCase = true) ||
                normalized.startsWith("data:image", ignoreCase = true) -> normalized
            normalized.startsWith("//") -> "https:$normalized"
            normalized.startsWith("/") -> normalized
            else -> null
        }
    }
}

/*
 * Receives the result of an AppAuth token refresh and resumes a suspended coroutine with a
 * TokenRefreshResult. An AuthorizationException is classified by the repository. A missing access
 * token gives TransientFailure. On success the AuthState is updated, then set as the repository's
 * memoryState and written to its store, before the coroutine resumes with the token.
 */
package com.garleza.superapp.auth

import android.util.Log
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationService
import net.openid.appauth.TokenResponse

internal class KeycloakAuthRepositoryRefreshAccessTokenViaAppAuthCallback(
    private val continuation: CancellableContinuation<TokenRefreshResult>,
    private val repository: KeycloakAuthRepository,
    private val state: AuthState,
) : AuthorizationService.TokenResponseCallback {
    override fun onTokenRequestCompleted(
        resp: TokenResponse?,
        ex: AuthorizationException?,
    ) {
        // Once the coroutine is cancelled the response is dropped and the state is left unchanged.
        if (continuation.isCancelled) {
            return
        }
        if (ex != null) {
            Log.w(repository.logTag, "AppAuth refresh fallback failed: ${ex.errorDescription ?: ex.message}")
            continuation.resume(repository.classifyAuthorizationException(ex))
            return
        }
        // This check also covers a null response, so resp is non-null from here on.
        if (resp?.accessToken.isNullOrBlank()) {
            continuation.resume(
                TokenRefreshResult.TransientFailure(
                    message = "We couldn't refresh your session right now. Try again in a moment.",
                ),
            )
            return
        }
        state.update(resp!!, null)
        repository.memoryState = state
        repository.store.write(state)
        // Only presence flags and scope are logged, never token values.
        Log.i(
            repository.logTag,
            "AppAuth refresh fallback completed refreshTokenPresent=${!state.refreshToken.isNullOrBlank()} accessTokenPresent=${!state.accessToken.isNullOrBlank()} scope=${state.scope}",
        )
        continuation.resume(
            TokenRefreshResult.Success(resp.accessToken!!),
        )
    }
}

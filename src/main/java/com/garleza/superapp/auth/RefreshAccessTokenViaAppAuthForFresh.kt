/*
 * Sends the locked state to refreshAccessTokenViaAppAuth and returns its TokenRefreshResult
 * unchanged.
 */
package com.garleza.superapp.auth

import net.openid.appauth.AuthState

internal suspend fun KeycloakAuthRepository.refreshAccessTokenViaAppAuthForFresh(lockedState: AuthState): TokenRefreshResult =
    refreshAccessTokenViaAppAuth(lockedState)

/*
 * Forces a refresh by passing the given state to refreshAccessTokenDirect.
 */
package com.garleza.superapp.auth

import net.openid.appauth.AuthState

internal suspend fun KeycloakAuthRepository.refreshAccessTokenDirectForForce(state: AuthState): TokenRefreshResult =
    refreshAccessTokenDirect(state)

/*
 * Forwards a logout target to endKeycloakSsoSession and returns its Boolean result unchanged.
 */
package com.garleza.superapp.auth

internal fun KeycloakAuthRepository.endKeycloakSsoSessionForLogout(
    logoutTarget: SsoLogoutTarget
): Boolean = endKeycloakSsoSession(logoutTarget)

/*
 * Holds a logout endpoint together with an ID token string.
 */
package com.garleza.superapp.auth

internal data class SsoLogoutTarget(
    val endpoint: String,
    val idToken: String,
)

/*
 * Names three OIDC login modes; the enum holds no data or behavior.
 */
package com.garleza.superapp.auth

enum class OidcLoginMode {
    STANDARD,
    PASSKEY_SIGN_IN,
    REGISTER_PASSKEY,
}

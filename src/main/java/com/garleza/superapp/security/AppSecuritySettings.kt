package com.garleza.superapp.security

/**
 * Both flags are independent here; nothing ties biometric unlock to having a service PIN.
 */
data class AppSecuritySettings(
    val hasServicePin: Boolean,
    val biometricUnlockEnabled: Boolean,
)

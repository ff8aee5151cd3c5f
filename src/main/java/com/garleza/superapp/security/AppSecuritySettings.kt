package com.garleza.superapp.security

/**
 * Both flags are independent here; nothing ties biometric unlock to having a service PIN.
 */
data class AppSecuritySettings(
    val hasServicePin: Boolean,
    val biometricUnlockEnabled: Boolean,
    /** Idle time after which the unlocked app locks again: 5 minutes. */
    val autoLockTimeoutMs: Long = 5 * 60 * 1000L,
)

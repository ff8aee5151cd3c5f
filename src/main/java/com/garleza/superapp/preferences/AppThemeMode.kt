package com.garleza.superapp.preferences

/**
 * App-level theme preference.
 *
 * [SYSTEM]   — follow the device dark-mode setting.
 * [LIGHT]    — always use the light colour scheme.
 * [DARK]     — always use the dark colour scheme.
 */
enum class AppThemeMode { SYSTEM, LIGHT, DARK }

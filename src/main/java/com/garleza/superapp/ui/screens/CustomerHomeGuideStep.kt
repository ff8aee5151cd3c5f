package com.garleza.superapp.ui.screens

/**
 * Private to this file, unlike the other guide step enums here.
 */
private enum class CustomerHomeGuideStep { WELCOME, QUICK_ACTIONS, NOTIFICATIONS, BALANCE, INSIGHTS }

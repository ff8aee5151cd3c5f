package com.garleza.superapp.ui.screens

/**
 * The home guide's steps, in the order the guide walks them.
 */
internal enum class CustomerHomeGuideStep { WELCOME, QUICK_ACTIONS, NOTIFICATIONS, BALANCE, INSIGHTS }

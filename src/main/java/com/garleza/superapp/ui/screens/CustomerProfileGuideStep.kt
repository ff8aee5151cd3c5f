/*
 * Three-constant enum for the profile guide: ACCOUNT, PREFERENCES and DEVICES.
 */
package com.garleza.superapp.ui.screens

enum class CustomerProfileGuideStep { ACCOUNT, PREFERENCES, DEVICES }

/*
 * MOBILE_MONEY sends validateNpsDestination down its mobile-number checks, while BANK takes the
 * account-number checks.
 */
package com.garleza.superapp.api

enum class NpsDestinationType { BANK, MOBILE_MONEY }

/*
 * Defines three steps for the customer activity guide: METRICS, FILTERS and HISTORY.
 */
package com.garleza.superapp.ui.screens

enum class CustomerActivityGuideStep { METRICS, FILTERS, HISTORY }

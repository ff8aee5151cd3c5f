/*
 * Pairs a registration value with the Int resource id of its label.
 */
package com.garleza.superapp.ui.screens

internal data class RegistrationChoice(
    val value: String,
    val labelRes: Int,
)

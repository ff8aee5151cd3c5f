/*
 * Pairs a number's +268 E.164 form with its eight-digit national digits.
 */
package com.garleza.superapp.api

data class EswatiniPhoneNumber(
    val e164: String,
    val nationalNumber: String
)

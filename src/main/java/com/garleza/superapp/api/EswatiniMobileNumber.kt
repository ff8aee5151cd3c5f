/*
 * Plain pair of a number's +268 E.164 form and its eight-digit national part.
 */
package com.garleza.superapp.api

data class EswatiniMobileNumber(
    val e164: String,
    val nationalNumber: String
)

package com.garleza.superapp.api

/**
 * Error is nullable, so read valid for the verdict, not error.
 */
data class NpsDestinationValidation(
    val normalized: String,
    val valid: Boolean,
    val error: NpsDestinationValidationError?
)

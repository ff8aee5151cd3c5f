/*
 * Reasons validateNpsDestination rejects input: REQUIRED for blank text, UNAVAILABLE when the
 * participant takes no transfers.
 */
package com.garleza.superapp.api

enum class NpsDestinationValidationError { REQUIRED, DIGITS_ONLY, LENGTH, PREFIX, UNAVAILABLE }

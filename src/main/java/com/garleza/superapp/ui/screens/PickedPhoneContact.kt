package com.garleza.superapp.ui.screens

/**
 * Phone number is required; displayName is null when none is supplied.
 */
private data class PickedPhoneContact(
    val displayName: String? = null,
    val phoneNumber: String
)

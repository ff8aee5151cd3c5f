package com.garleza.superapp.ui.screens

// Default approval gate: proceeds straight to the approved callback.
val loanApprovedHandler: (String, () -> Unit) -> Unit = { _, onApproved -> onApproved() }

/*
 * Resume target: a tab name that defaults to HOME, plus an optional transaction reference.
 */
package com.garleza.superapp.ui.screens

data class CustomerAppResumeState(
    val tab: String = "HOME",
    val transactionReference: String? = null
)

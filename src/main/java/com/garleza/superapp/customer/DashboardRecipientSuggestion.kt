/*
 * Suggests one recipient by id, display label and mobile number, all required.
 */
package com.garleza.superapp.customer

data class DashboardRecipientSuggestion(
    val id: String,
    val label: String,
    val mobileNumber: String
)

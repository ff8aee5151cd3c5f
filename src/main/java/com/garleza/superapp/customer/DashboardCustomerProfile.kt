/*
 * Holds a customer's profile for the dashboard; every field is nullable and defaults to null.
 */
package com.garleza.superapp.customer

data class DashboardCustomerProfile(
    val id: String? = null,
    val fullName: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val phoneNumber: String? = null,
    val email: String? = null,
    val profileImageUrl: String? = null
)
